/*
 * Starts a broker, saves a profile "local" for it and starts the program once. Each test publishes
 * retained messages and runs a search through search, which opens a new Find Retained Messages
 * frame, picks the broker and mask, and waits until the search is running. stopAndDelete then
 * stops it, works through the list of topics found and answers any question. The broker's retained
 * topics are afterwards read back by a separate subscribing client in retained. Each test saves
 * the profile again before searching, so its version or port applies to the search it starts.
 */
package com.calvovia.mmes.gui.retained;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.brokerdialog.TopicSelectDialog;
import com.calvovia.mmes.brokerdialog.TopicsDialog;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Find Retained Messages tool of the main window's MQTT tools menu, against mosquitto,
 * with a 3.1.1 and a 5 profile.
 */
class FindRetainedMessagesTest
{
	static TestSupport.Broker broker;
	static MainWindow main;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		TestSupport.saveBrokerProfile("local", broker.port, 4);
		main = TestSupport.startProgramAndDismissTrial();
	}

	@AfterAll
	static void stop()
	{
		broker.close();
	}

	/** Opens the tool and starts a search of the mask on the profile. */
	private static RetainedMsgsFrame search(String mask) throws Exception
	{
		TestSupport.click(TestSupport.menuItem(main, "FindDeleteRetainedMessages"));
		// A new frame is recognized by having no broker yet; broker becomes non-null once the
		// search runs, which the end of this method waits for.
		RetainedMsgsFrame frame = TestSupport.waitForWindow(RetainedMsgsFrame.class, f -> f.broker == null);
		TestSupport.click(TestSupport.menuItem(frame, "StartCmd"));
		// The picker is matched by its owner, so a dialog belonging to another window cannot be
		// taken.
		TopicSelectDialog picker = TestSupport.waitForWindow(TopicSelectDialog.class, d -> d.getOwner() == frame);
		TestSupport.pickBroker(picker, mask);
		TestSupport.press(picker, "Go");
		TestSupport.waitFor(() -> frame.broker != null, "the search");
		return frame;
	}

	/** Stops the search; in the list of topics found, deletes the rows and closes it; answers the question, if one comes. */
	private static void stopAndDelete(RetainedMsgsFrame frame, int[] rows, String answer) throws Exception
	{
		TestSupport.click(TestSupport.menuItem(frame, "StopCmd"));
		TopicsDialog list = TestSupport.waitForWindow(TopicsDialog.class, d -> d.getOwner() == frame);
		for (int row : rows)
		{
			// The row is selected on the event thread before each Delete press.
			TestSupport.onEdt(() -> TestSupport.find(list, JTable.class, t -> true).changeSelection(row, 0, false, false));
			TestSupport.press(list, "Delete");
		}
		TestSupport.press(list, "Close");
		TestSupport.waitFor(() -> !list.isShowing(), "the list closed");
		// A null answer means no question is expected, as when nothing was marked.
		if (answer != null)
		{
			TestSupport.press(TestSupport.waitForOptionPane("Delete the retained"), answer);
			// The frame clears topicListDialog once the answer is carried out, so the broker check
			// that follows sees the result.
			TestSupport.waitFor(() -> frame.topicListDialog == null, "the answer carried out");
		}
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void findsTheRetainedTopicsAndDeletesTheMarkedOne(int version) throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, version);
		String root = "fdrm" + version;
		// Two retained topics under the root and one outside it, all published before the search
		// starts.
		TestSupport.publish(broker.port, root + "/a", "1", true);
		TestSupport.publish(broker.port, root + "/b", "2", true);
		TestSupport.publish(broker.port, "other/c", "3", true);
		RetainedMsgsFrame frame = search(root + "/#");

		TestSupport.waitFor(() -> frame.messageArea.getText().contains(root + "/a") && frame.messageArea.getText().contains(root + "/b"), "the retained topics");
		// A non-retained message sent during the search. After half a second, it must not have
		// added a line.
		TestSupport.publish(broker.port, root + "/live", "4", false);
		Thread.sleep(500);
		// Each listed topic ends its line, so two topics give a line count of three, hence the
		// minus one.
		assertEquals(2, frame.messageArea.getLineCount() - 1, frame.messageArea.getText());
		assertTrue(frame.getTitle().matches("Find Retained Messages \\[FRM\\d+\\] - " + root + "/# on local"), frame.getTitle());

		stopAndDelete(frame, new int[] { 0 }, "Yes");
		// Row 0 held root/a, whose retained message is gone, while root/b and the topic outside
		// the mask keep theirs.
		assertEquals(Set.of(root + "/b"), retained(root + "/#"));
		assertEquals(Set.of("other/c"), retained("other/#"));
		TestSupport.closeWithMenu(frame);
	}

	@Test
	void nothingIsDeletedWhenNoTopicIsMarkedOrTheQuestionIsAnsweredNo() throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, 5);
		TestSupport.publish(broker.port, "keep/a", "1", true);
		RetainedMsgsFrame frame = search("keep/#");
		TestSupport.waitFor(() -> frame.messageArea.getText().contains("keep/a"), "the retained topic");
		// With no row marked, closing the list asks nothing.
		stopAndDelete(frame, new int[0], null);
		TestSupport.closeWithMenu(frame);

		RetainedMsgsFrame again = search("keep/#");
		TestSupport.waitFor(() -> again.messageArea.getText().contains("keep/a"), "the retained topic");
		// The topic is marked, but answering No must leave its retained message in place.
		stopAndDelete(again, new int[] { 0 }, "No");
		assertEquals(Set.of("keep/a"), retained("keep/#"));
		TestSupport.closeWithMenu(again);
	}

	@Test
	void aBrokerThatCannotBeReachedIsReportedAndTheSearchEnds() throws Exception
	{
		int closedPort = TestSupport.freePort();
		TestSupport.saveBrokerProfile("local", closedPort, 4);
		RetainedMsgsFrame frame = search("any/#");
		TestSupport.press(TestSupport.waitForOptionPane("connect"), "OK");
		TestSupport.waitFor(() -> frame.startButton.isEnabled() && !frame.stopButton.isEnabled(), "the search ended");
		// The search failed, so nothing from the mask may be shown.
		assertFalse(frame.messageArea.getText().contains("any"));
		// The working port is saved back before the frame is closed.
		TestSupport.saveBrokerProfile("local", broker.port, 4);
		TestSupport.closeWithMenu(frame);
	}

	/** The topics under the filter that hold a retained message, as a Paho v3 client sees them. */
	private static Set<String> retained(String filter) throws Exception
	{
		// A TreeSet sorts the topics and drops repeats. The callback runs on the client's own
		// thread, so adding and copying are both synchronized on the set.
		Set<String> topics = new TreeSet<>();
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + broker.port, MqttClient.generateClientId(), new MemoryPersistence());
		client.connect();
		// Only retained deliveries are counted, so a live message arriving within the wait is
		// ignored.
		client.subscribe(filter, (t, m) -> {
			if (m.isRetained())
			{
				synchronized (topics)
				{
					topics.add(t);
				}
			}
		});
		// Half a second is given for the retained messages to arrive; one arriving later would be
		// missed.
		Thread.sleep(500);
		client.disconnect();
		client.close();
		synchronized (topics)
		{
			return new TreeSet<>(topics);
		}
	}
}
