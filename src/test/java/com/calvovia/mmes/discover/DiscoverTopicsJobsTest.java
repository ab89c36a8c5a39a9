/*
 * Starts one local MQTT broker, a database with a profile "local" pointing at it, and the program
 * with a topic open, all once for the class. Each test rewrites the profile's MQTT version and
 * port, opens the discover window through the menu or the dock popup, and picks the broker and
 * mask before pressing Go. Messages are published by a separate Paho v3 client. The window's text
 * area, worker class and buttons are checked, along with the database. Each test closes its
 * discover window with a WINDOW_CLOSING event, so the next test gets a new one.
 */
package com.calvovia.mmes.discover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.brokerdialog.TopicSelectDialog;
import com.calvovia.mmes.brokergroup.GroupList;
import com.calvovia.mmes.dialogs2.TopicsDialog;
import com.calvovia.mmes.mqtt.TopicDiscoveryTask;
import com.calvovia.mmes.mqtt2.MqttV5DiscoverTopics;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Topic > Discover Topics... with a topic open (or from the broker popup), the broker and mask
 * dialog, the topics seen listed while discovery runs, and on Stop the chosen topics saved as the
 * broker's discovered topics, for v3 (3.1 and 3.1.1) and v5 profiles; an unreachable broker
 * reported.
 */
class DiscoverTopicsJobsTest
{
	/**
	 * Shared by all tests and closed in stop.
	 */
	static TestSupport.Broker broker;
	static BrokerDatabase database;
	static MainWindow frame;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		database = TestSupport.createDatabaseWithLocalProfile(broker.port);
		frame = TestSupport.startProgramAndDismissTrial();
		TestSupport.openTopic(frame, "any/topic");
	}

	@AfterAll
	static void stop()
	{
		broker.close();
	}

	static void publish(String topic) throws Exception
	{
		// A new client is used for each call, with a generated id and in-memory persistence. The
		// message is QoS 0 and not retained, so only a subscriber already connected receives it.
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + broker.port, MqttClient.generateClientId(), new MemoryPersistence());
		client.connect();
		client.publish(topic, "x".getBytes(StandardCharsets.UTF_8), 0, false);
		client.disconnect();
		client.close();
	}

	static void useProfile(int version, int port)
	{
		// The stored profile is read, changed and written back, so the next discovery started uses
		// this version and port.
		BrokerProfile profile = database.getBrokerByName("local");
		profile.mqttVersion = version;
		profile.port = port;
		database.updateBroker(profile);
	}

	/** Topic > Discover Topics..., the broker and the mask chosen, Go pressed. */
	static DiscoverWindow startDiscovery(String mask) throws Exception
	{
		TestSupport.click(TestSupport.menuItem(frame, "DiscoverTopics"));
		TopicSelectDialog select = TestSupport.waitForWindow(TopicSelectDialog.class, d -> true);
		TestSupport.onEdt(() -> {
			// The first broker in the list is selected, and the mask is set in the only editable
			// combo box.
			TestSupport.find(select, GroupList.class, l -> true).setSelectedIndex(0);
			TestSupport.find(select, JComboBox.class, JComboBox::isEditable).setSelectedItem(mask);
		});
		TestSupport.press(select, "Go");
		// The select dialog is owned by the discover window, which is returned for the checks.
		return (DiscoverWindow) select.getOwner();
	}

	@ParameterizedTest
	@ValueSource(ints = { 3, 4, 5 })
	void discoveredTopicsAreListedAndSavedOnStop(int version) throws Exception
	{
		useProfile(version, broker.port);
		String prefix = "plant" + version;

		DiscoverWindow window = startDiscovery(prefix + "/#");
		TestSupport.waitFor(() -> window.discoveryWorker != null && window.stopButton.isEnabled(), "discovery running");
		// Version 5 must run the MQTT 5 worker; versions 3 and 4 must both run the v3 task.
		assertEquals(version == 5 ? MqttV5DiscoverTopics.class : TopicDiscoveryTask.class, window.discoveryWorker.getClass());
		// Half a second is left for the subscription to be made, because the non-retained messages
		// published next would otherwise be lost.
		Thread.sleep(500);
		publish(prefix + "/a");
		publish(prefix + "/a");
		publish(prefix + "/b");
		publish("other/c");
		TestSupport.waitFor(() -> window.topicArea.getText().contains(prefix + "/b"), "the topics listed");
		// Four publishes give two lines: prefix/a is listed once despite being sent twice, and
		// other/c falls outside the mask. Prefix/b was waited for, so both lines are there.
		assertEquals(2, window.topicArea.getText().split("\n").length, window.topicArea.getText());
		assertTrue(window.getTitle().contains("local"), window.getTitle());

		TestSupport.press(window, "Stop");
		TopicsDialog topics = TestSupport.waitForWindow(TopicsDialog.class, d -> true);
		TestSupport.press(topics, "Save");
		// The window clears topicsDialog once the chosen topics are saved.
		TestSupport.waitFor(() -> window.topicsDialog == null, "the topics saved");
		int brokerId = database.getBrokerByName("local").id;
		List<String> stored = Arrays.asList(database.getDiscoveredTopics(brokerId, prefix + "/*"));
		// Sorted before comparing, so the stored order does not matter.
		assertEquals(List.of(prefix + "/a", prefix + "/b"), stored.stream().sorted().toList());
		assertTrue(window.startButton.isEnabled());
		TestSupport.onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void anUnreachableBrokerIsReportedAndDiscoveryStops(int version) throws Exception
	{
		// A free port with nothing listening on it, so the connect fails.
		int closedPort = TestSupport.freePort();
		useProfile(version, closedPort);

		DiscoverWindow window = startDiscovery("#");
		// The error box is found by the word "connect" in its text. After OK, the worker must be
		// cleared, Start enabled and Stop disabled.
		TestSupport.press(TestSupport.waitForOptionPane("connect"), "OK");
		TestSupport.waitFor(() -> window.discoveryWorker == null && window.startButton.isEnabled() && !window.stopButton.isEnabled(),
				"the stopped state");
		TestSupport.onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	@Test
	void theBrokerPopupOpensTheDiscoverWindowAndItsBrokerDialog() throws Exception
	{
		GroupList list = TestSupport.onEdt(() -> TestSupport.find(frame.getContentPane(), GroupList.class, l -> l.getModel().getSize() > 0));
		TestSupport.mouseClick(list, 10, 5, MouseEvent.BUTTON3, 1);
		TestSupport.click(TestSupport.waitForPopupItem("DiscoverTopics"));
		TopicSelectDialog select = TestSupport.waitForWindow(TopicSelectDialog.class, d -> true);
		DiscoverWindow window = (DiscoverWindow) select.getOwner();
		assertTrue(window.isShowing());

		// The select dialog is closed through its own menu's CloseCmd item; the discover window
		// must then be enabled again.
		TestSupport.click(TestSupport.onEdt(() -> TestSupport.find(select.getJMenuBar(), JMenuItem.class, i -> "CloseCmd".equals(i.getActionCommand()))));
		TestSupport.waitFor(() -> !select.isShowing() && window.isEnabled(), "the dialog closed");
		TestSupport.onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}
}
