/*
 * Runs the subscribe server window against a test broker at MQTT protocol levels 4 (3.1.1) and 5.
 * One test checks that each new message replaces the shown text and raises the count by one. The
 * other checks that a start against a port with no broker returns the window to its idle state.
 * Both go through openAndChoose, which saves the "local" profile with the port and level, opens
 * the window from the main menu and picks the topic. The broker and the main window are started
 * once and shared by every run.
 */
package com.calvovia.mmes.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.dialogs2.OpenTopicDialog;


import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Subscribe server: the window opened from the main window's MQTT tools menu keeps
 * subscribing to a topic and shows the newest message and the count, with an MQTT 3.1.1 and an
 * MQTT 5 profile.
 */
class SubscribeServerFrameTest
{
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
	void subscribeServerShowsTheNewestMessageAndTheCount(int version) throws Exception
	{
		// Each level gets its own topic, plant/sub4 or plant/sub5, so one run does not receive the
		// other run's messages.
		SubscribeServerFrame frame = openAndChoose(broker.port, version, "plant/sub" + version);
		TestSupport.click(frame.startButton);
		TestSupport.waitFor(() -> frame.stopButton.isEnabled(), "the start");
		JTextArea area = TestSupport.find(frame, JTextArea.class, a -> true);
		// The count is read from a text field other than the topic field.
		JTextField count = TestSupport.find(frame, JTextField.class, f -> f != frame.topicField);
		// the worker subscribes on its own thread, and sets the count from the client's thread:
		// publish until a first count is seen
		TestSupport.waitFor(() -> {
			try
			{
				// The message is not retained, so one published before the subscription is in
				// place is lost. Publishing again on each poll covers that, and it may leave the
				// count above 1.
				TestSupport.publish(broker.port, "plant/sub" + version, "first", false);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			return count.getText().matches("[1-9]\\d*");
		}, "the first message");
		// The pause lets late copies from the polling loop arrive before the baseline is read; if
		// seen is 3, the second message must make the count exactly 4.
		Thread.sleep(500);
		int seen = Integer.parseInt(count.getText());
		TestSupport.publish(broker.port, "plant/sub" + version, "second", false);
		TestSupport.waitFor(() -> "second".equals(area.getText()), "the second message");
		assertEquals(Integer.toString(seen + 1), count.getText());

		TestSupport.click(frame.stopButton);
		TestSupport.waitFor(() -> frame.startButton.isEnabled() && !frame.stopButton.isEnabled(), "the stop");
		TestSupport.click(frame.closeButton);
		TestSupport.waitFor(() -> !frame.isDisplayable(), "the window's close");
	}

	/** Opens the window from the main menu and chooses the topic on the broker "local". */
	private static SubscribeServerFrame openAndChoose(int port, int version, String topic) throws Exception
	{
		TestSupport.saveBrokerProfile("local", port, version);
		TestSupport.click(TestSupport.menuItem(main, "SubscribeServer"));
		SubscribeServerFrame frame = TestSupport.waitForWindow(SubscribeServerFrame.class, f -> f.topicField.getText().isEmpty());
		assertFalse(frame.startButton.isEnabled());
		TestSupport.click(frame.selectTopicButton);
		OpenTopicDialog dialog = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
		TestSupport.pickBroker(dialog, topic);
		TestSupport.press(dialog, "Open");
		// The topic field shows the topic with the profile name, e.g. "plant/sub4 @ local", and
		// Start becomes enabled only then.
		TestSupport.waitFor(() -> frame.topicField.getText().equals(topic + " @ local") && frame.startButton.isEnabled(), "the chosen topic");
		return frame;
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void aBrokerThatIsDownIsReportedAndTheWindowCanStartAgain(int version) throws Exception
	{
		// No broker was started on this port, so the connection attempt fails.
		int closedPort = TestSupport.freePort();
		SubscribeServerFrame frame = openAndChoose(closedPort, version, "plant/nowhere");
		TestSupport.click(frame.startButton);
		TestSupport.press(TestSupport.waitForOptionPane("onnect"), "OK");
		// Once the failure is acknowledged, Start and Close are enabled again and Stop is not, so
		// the window can be started anew.
		TestSupport.waitFor(() -> frame.startButton.isEnabled() && !frame.stopButton.isEnabled() && frame.closeButton.isEnabled(), "the idle window");
		TestSupport.click(frame.closeButton);
		TestSupport.waitFor(() -> !frame.isDisplayable(), "the window's close");
	}
}
