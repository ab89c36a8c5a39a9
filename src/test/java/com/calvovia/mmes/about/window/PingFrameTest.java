package com.calvovia.mmes.about.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.brokerdialog.OpenTopicDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Ping a broker: the Ping Broker window opened from the main window's MQTT tools menu, run
 * against mosquitto with an MQTT 3.1.1 and an MQTT 5 profile.
 */
class PingFrameTest
{
	static final ResourceBundle LANG = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	static TestSupport.Broker broker;
	static MainWindow main;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		main = TestSupport.startProgramAndDismissTrial();
	}

	@AfterAll
	static void stop()
	{
		broker.close();
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void pingShowsTheTimesAndTheMessagesReceived(int version) throws Exception
	{
		PingFrame frame = openAndChoose(broker.port, version);
		TestSupport.click(frame.startButton);
		// the fields are emptied when the run starts; the disconnect time ends it
		TestSupport.waitFor(() -> frame.startButton.isEnabled() && !texts(frame).get(9).isEmpty(), "the end of the run");
		TestSupport.onEdt(() -> {
			// topic, size, then connect, 1, 10, 100, (1000, 10000, 100000 not chosen), disconnect
			// times in seconds, and the 111 messages that came back
			List<String> texts = texts(frame);
			assertEquals("100", texts.get(1));
			for (int i : new int[] { 2, 3, 4, 5, 9 })
			{
				assertTrue(texts.get(i).matches("\\d+([.,]\\d+)?"), texts.toString());
			}
			assertEquals(List.of("", "", ""), texts.subList(6, 9));
			assertEquals("111", texts.get(10));
			frame.closeButton.doClick();
		});
	}

	/** Opens the window from the main menu and chooses the ping topic on the broker "local". */
	private static PingFrame openAndChoose(int port, int version) throws Exception
	{
		TestSupport.saveBrokerProfile("local", port, version);
		TestSupport.click(TestSupport.menuItem(main, "PingBroker"));
		PingFrame frame = TestSupport.waitForWindow(PingFrame.class, f -> f.topicField.getText().isEmpty());
		TestSupport.click(frame.selectButton);
		OpenTopicDialog dialog = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
		TestSupport.onEdt(() -> TestSupport.find(dialog, JList.class, l -> l.getModel().getSize() > 0).setSelectedIndex(0));
		// QoS 0: at QoS 1 the 3.1.1 client may refuse a publish ("Too many publishes in progress")
		// when it counts the acknowledgements late, and the run then waits for the lost message
		TestSupport.onEdt(() -> TestSupport.find(dialog, QosComboBox.class, c -> true).setSelectedIndex(0));
		TestSupport.press(dialog, "Open");
		TestSupport.waitFor(() -> frame.topicField.getText().equals("calvovia/mmes/ping @ local"), "the chosen topic");
		return frame;
	}

	@Test
	void aBadMessageSizeOrABrokerThatIsDownIsReported() throws Exception
	{
		int closedPort = TestSupport.freePort();
		PingFrame frame = openAndChoose(closedPort, 4);
		JTextField size = TestSupport.onEdt(() -> TestSupport.find(frame, JTextField.class, f -> "100".equals(f.getText())));
		TestSupport.onEdt(() -> size.setText("big"));
		TestSupport.click(frame.startButton);
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString("popup.invalidnumber")), "OK");
		assertTrue(frame.startButton.isEnabled());

		// the worker reports the refused connection; Stop takes the window back to idle
		TestSupport.onEdt(() -> size.setText("100"));
		TestSupport.click(frame.startButton);
		TestSupport.press(TestSupport.waitForOptionPane("onnect"), "OK");
		assertTrue(texts(frame).get(2).isEmpty());
		TestSupport.click(frame.stopButton);
		TestSupport.waitFor(() -> frame.startButton.isEnabled() && frame.closeButton.isEnabled(), "the idle window");
		TestSupport.onEdt(() -> frame.closeButton.doClick());
	}

	private static List<String> texts(PingFrame frame)
	{
		List<String> texts = new ArrayList<>();
		collectTexts(frame.getContentPane(), texts);
		return texts;
	}

	private static void collectTexts(Container c, List<String> texts)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JTextField)
			{
				texts.add(((JTextField) child).getText());
			}
			else if (child instanceof Container)
			{
				collectTexts((Container) child, texts);
			}
		}
	}
}
