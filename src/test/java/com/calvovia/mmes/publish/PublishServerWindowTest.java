/*
 * Starts a broker and the program once for the class. Each test opens a new publish server window
 * through open. This first saves the "local" profile with the test's version, then subscribes a
 * Paho client to the topic at QoS 1 so that every payload published lands in received. Settings
 * are typed into the window's text fields, found by their order in the content pane, and runs are
 * started with the Start button. waitForMessages waits for the window's total to match before
 * checking the count. After each test, the subscriber is closed and the window is closed through
 * closeWindow.
 */
package com.calvovia.mmes.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.broker.MessageStore;
import com.calvovia.mmes.dialogs2.OpenTopicDialog;
import com.calvovia.mmes.model.MessageRecord;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Publish server: the window opened from the main window's MQTT tools menu publishes the
 * screen text, a text file or a backup file to a topic with the chosen delay, count and threads,
 * replaces the ${...} tokens and shows the rate; with an MQTT 3.1.1 and an MQTT 5 profile.
 */
class PublishServerWindowTest
{
	/**
	 * The program's UI texts, used to find radio buttons, the Browse button and message boxes by
	 * their shown text.
	 */
	static final ResourceBundle LANG = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	static TestSupport.Broker broker;
	static MainWindow main;
	static Path dir;
	/**
	 * JUnit creates a new test instance for each test by default, so these start unset or empty in
	 * every test.
	 */
	PublishServerWindow frame;
	MqttClient subscriber;
	/**
	 * Synchronized because the Paho callback thread adds to it while the test thread reads it.
	 */
	final List<String> received = Collections.synchronizedList(new ArrayList<>());

	@BeforeAll
	static void start() throws Exception
	{
		dir = TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		main = TestSupport.startProgramAndDismissTrial();
	}

	@AfterAll
	static void stop()
	{
		broker.close();
	}

	@AfterEach
	void close() throws Exception
	{
		// The subscriber may already be disconnected, so disconnect is skipped then; close is
		// called either way.
		if (subscriber.isConnected())
		{
			subscriber.disconnect();
		}
		subscriber.close();
		TestSupport.onEdt(() -> frame.closeWindow());
	}

	/** Opens the window from the main menu, chooses the topic on the broker, and listens to it. */
	private void open(int version, String topic) throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, version);
		subscriber = new MqttClient("tcp://127.0.0.1:" + broker.port, MqttClient.generateClientId(), new MemoryPersistence());
		subscriber.connect();
		subscriber.subscribe(topic, 1, (t, m) -> received.add(new String(m.getPayload())));

		TestSupport.click(TestSupport.menuItem(main, "PublishServer"));
		// The new window is recognized by its empty topic field, and Start must stay disabled
		// until a topic is chosen.
		frame = TestSupport.waitForWindow(PublishServerWindow.class, f -> f.topicField.getText().isEmpty());
		assertFalse(frame.startButton.isEnabled());
		TestSupport.click(frame.selectTopicButton);
		OpenTopicDialog dialog = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
		TestSupport.pickBroker(dialog, topic);
		TestSupport.press(dialog, "Open");
		// Once chosen, the topic field shows the topic, " @ " and the profile name, and Start
		// becomes enabled.
		TestSupport.waitFor(() -> frame.topicField.getText().equals(topic + " @ local") && frame.startButton.isEnabled(), "the chosen topic");
	}

	/** Delay, threads and count, as typed into the window. */
	private void settings(String delay, String threads, String count) throws Exception
	{
		TestSupport.onEdt(() -> {
			List<JTextField> f = fields();
			// Index 0 is the topic field, so delay, threads and count are 1 to 3; a field added or
			// moved in the window would shift these indexes.
			f.get(1).setText(delay);
			f.get(2).setText(threads);
			f.get(3).setText(count);
		});
	}

	/** The text fields in their order: topic, delay, threads, count, text file, backup file, rate, total, seconds. */
	private List<JTextField> fields()
	{
		List<JTextField> list = new ArrayList<>();
		collect(frame.getContentPane(), list);
		return list;
	}

	/**
	 * Walks the tree depth first in component order. A JTextField is itself a Container, so it is
	 * tested first and not descended into.
	 */
	private static void collect(Container c, List<JTextField> list)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JTextField)
			{
				list.add((JTextField) child);
			}
			else if (child instanceof Container)
			{
				collect((Container) child, list);
			}
		}
	}

	private void waitForMessages(int count) throws Exception
	{
		// Three conditions are waited for: enough messages received, Start enabled again after the
		// run, and the total field (index 7) showing the count. The extra 300 ms lets any surplus
		// message arrive so the equality check can catch it.
		TestSupport.waitFor(() -> received.size() >= count && frame.startButton.isEnabled()
				&& fields().get(7).getText().equals(Integer.toString(count)), count + " messages published");
		Thread.sleep(300);
		assertEquals(count, received.size(), received.toString());
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void screenTextIsPublishedByEachThreadWithItsTokensReplacedAndTheRateShown(int version) throws Exception
	{
		open(version, "plant/pub" + version);
		settings("0", "2", "3");
		TestSupport.onEdt(() -> frame.messageArea.setText("n=; thread=${Thread} host=${Hostname} topic=${TopicString}"));
		// The caret is placed after "n=", where the token chosen from the popup is inserted.
		TestSupport.onEdt(() -> frame.messageArea.setCaretPosition(2));
		// the token comes from the message area's popup menu
		TestSupport.mouseClick(frame.messageArea, 5, 5, MouseEvent.BUTTON3, 1);
		TestSupport.waitFor(() -> frame.popupMenu.isShowing(), "the popup menu");
		JMenuItem loop = TestSupport.onEdt(() -> TestSupport.find(frame.popupMenu, JMenuItem.class, i -> "${LoopCounter}".equals(i.getActionCommand())));
		TestSupport.onEdt(() -> loop.doClick());
		assertEquals("n=${LoopCounter}; thread=${Thread} host=${Hostname} topic=${TopicString}", TestSupport.onEdt(() -> frame.messageArea.getText()));

		TestSupport.click(frame.startButton);
		waitForMessages(6);
		String host = System.getProperty("Calvovia.Program.Hostname");
		List<String> expected = new ArrayList<>();
		// Two threads publishing three messages each give six payloads. Each thread counts its
		// loop from 1, so the expected set holds n=1 to 3 for both threads. Both lists are sorted
		// because the threads interleave.
		for (int thread = 1; thread <= 2; thread++)
		{
			for (int n = 1; n <= 3; n++)
			{
				expected.add("n=" + n + "; thread=" + thread + " host=" + host + " topic=plant/pub" + version);
			}
		}
		Collections.sort(expected);
		Collections.sort(received);
		assertEquals(expected, received);
		// the one-second tick shows the messages of that second and the elapsed seconds
		TestSupport.waitFor(() -> fields().get(8).getText().equals("1"), "the first tick");
		// With delay 0, all six messages fall in the first second, so the rate field (index 6)
		// shows 6 when the elapsed-seconds field (index 8) reaches 1.
		assertEquals("6", TestSupport.onEdt(() -> fields().get(6).getText()));
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void textFileAndBackupFileArePublishedCountTimes(int version) throws Exception
	{
		Path text = Files.writeString(dir.resolve("messages.txt"), "line ${LoopCounter}");
		Path backup = dir.resolve("stored" + version + ".mqtsdb");
		// The backup is built in this order: recreate, open, prepare the insert, insert two QoS 1
		// records, then close.
		MessageStore store = new MessageStore(backup.toString(), "", LANG, null);
		store.recreateDatabase();
		store.openConnection();
		store.prepareInsert();
		for (String payload : new String[] { "first", "second" })
		{
			MessageRecord record = new MessageRecord("UTC");
			record.setQos(1);
			store.insertMessage(payload.getBytes(), record);
		}
		store.close();

		open(version, "plant/files" + version);
		settings("0", "1", "2");
		choose(LANG.getString("radio.loadfromtextfile"), text);
		TestSupport.click(frame.startButton);
		waitForMessages(2);
		assertEquals(List.of("line 1", "line 2"), received);

		received.clear();
		choose(LANG.getString("radio.loadfrombkupfile"), backup);
		TestSupport.click(frame.startButton);
		waitForMessages(4);
		// Count 2 with a backup of two messages publishes the whole file twice, in order, giving
		// four messages.
		assertEquals(List.of("first", "second", "first", "second"), received);
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void backupFileThatIsNoMqtsdbFileEndsTheRun(int version) throws Exception
	{
		// A plain text file chosen as the backup; the run must end on its own with nothing
		// published.
		Path text = Files.writeString(dir.resolve("notabackup.txt"), "plain");
		open(version, "plant/nobackup" + version);
		settings("0", "1", "1");
		choose(LANG.getString("radio.loadfrombkupfile"), text);
		TestSupport.click(frame.startButton);
		TestSupport.waitFor(() -> frame.startButton.isEnabled() && !frame.stopButton.isEnabled(), "the run to end");
		assertTrue(received.isEmpty());
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void brokerThatGoesAwayEndsAnEndlessRun(int version) throws Exception
	{
		// The test runs on its own broker so closing it cannot affect the others. open reads the
		// field, so it is replaced here and restored in finally, even if the test fails.
		TestSupport.Broker shared = broker;
		broker = TestSupport.startBroker();
		try
		{
			open(version, "plant/lost" + version);
			TestSupport.onEdt(() -> frame.messageArea.setText("tick"));
			// Delay 10 with a blank count runs without limit; more than five messages show the run
			// is going before the broker is closed.
			settings("10", "1", "");
			TestSupport.click(frame.startButton);
			TestSupport.waitFor(() -> received.size() > 5, "the run to publish");
			broker.close();
			TestSupport.waitFor(() -> frame.startButton.isEnabled() && !frame.stopButton.isEnabled(), "the run to end");
			Thread.sleep(500);
			// Waits half a second first so that message boxes appearing late are closed too.
			TestSupport.closeMessageBoxes();
		}
		finally
		{
			broker = shared;
		}
	}

	/** Picks the data source and its file through the Browse button and the file chooser. */
	private void choose(String radioText, Path file) throws Exception
	{
		// The radio button is found by its localized text. Only the enabled Browse button,
		// expected to be the one for the chosen source, is taken.
		JRadioButton radio = TestSupport.onEdt(() -> TestSupport.find(frame, JRadioButton.class, r -> radioText.equals(r.getText())));
		TestSupport.onEdt(() -> radio.doClick());
		JButton browse = TestSupport.onEdt(() -> TestSupport.find(frame, JButton.class, b -> b.isEnabled() && LANG.getString("button.browse").equals(b.getText())));
		TestSupport.click(browse);
		// The chooser's dialog is found as the JDialog that contains a JFileChooser.
		JDialog chooserDialog = TestSupport.waitForWindow(JDialog.class, d -> TestSupport.find(d, JFileChooser.class, c -> true) != null);
		TestSupport.onEdt(() -> {
			JFileChooser chooser = TestSupport.find(chooserDialog, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
		// The choice is confirmed once some field shows the file's path.
		TestSupport.waitFor(() -> fields().stream().anyMatch(f -> f.getText().equals(file.toString())), "the chosen file");
	}

	@Test
	void blankCountPublishesUntilStoppedAndBadInputIsRefused() throws Exception
	{
		open(4, "plant/endless");
		// an empty message area is refused
		settings("10", "1", "");
		TestSupport.click(frame.startButton);
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString("popup.textareaempty")), "OK");
		assertTrue(frame.startButton.isEnabled());

		// so is a delay that is no number
		TestSupport.onEdt(() -> frame.messageArea.setText("tick"));
		settings("soon", "1", "");
		TestSupport.click(frame.startButton);
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString("popup.invalidnumber")), "OK");
		assertTrue(frame.startButton.isEnabled());
		// Neither refused start may publish anything.
		assertTrue(received.isEmpty());

		// a blank count has no limit: the run goes on until Stop
		settings("10", "1", "");
		TestSupport.click(frame.startButton);
		TestSupport.waitFor(() -> received.size() > 20, "an unlimited run");
		TestSupport.click(frame.stopButton);
		TestSupport.waitFor(() -> frame.startButton.isEnabled(), "the stop");
		// 300 ms lets in-flight messages arrive after Stop; the count must then stay the same for
		// another half second.
		Thread.sleep(300);
		int after = received.size();
		Thread.sleep(500);
		assertEquals(after, received.size());
	}
}
