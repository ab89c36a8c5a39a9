/*
 * Runs the program against a test broker once for each of two profile versions, opens a topic
 * view, moves the left dock divider, chooses File > Exit and checks what the exit leaves behind. A
 * separate watcher client follows the broker's count of connected clients, which shows the topic
 * view connecting and then disconnecting. The static helpers walk the split dock tree to find the
 * divider between the brokers column and the working area. The test reads the program's exit code
 * through TestSupport.exitStatus.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.prefs.UiSettings;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.SplitDockStation;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.station.split.Leaf;
import bibliothek.gui.dock.station.split.Node;
import bibliothek.gui.dock.station.split.Root;
import bibliothek.gui.dock.station.split.SplitNode;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * File > Exit closes the open topics, saves the dock widths (and the window bounds, which
 * StartupTest checks on closing the window), closes the database and ends the program.
 */
class ExitJobTest
{
	static TestSupport.Broker broker;
	MainWindow frame;
	MqttClient watcher;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
	}

	@AfterAll
	static void stop()
	{
		broker.close();
	}

	/**
	 * True when the dockable sits in a leaf anywhere under the node; a Node checks both sides, a
	 * Root its child.
	 */
	static boolean contains(SplitNode node, Dockable dockable)
	{
		if (node instanceof Leaf)
		{
			return ((Leaf) node).getDockable() == dockable;
		}
		if (node instanceof Node)
		{
			return contains(((Node) node).getLeft(), dockable) || contains(((Node) node).getRight(), dockable);
		}
		return node instanceof Root && contains(((Root) node).getChild(), dockable);
	}

	/** The split between the left column, which holds the dockable, and the working area, as the user drags it. */
	static Node leftColumnSplit(SplitNode node, Dockable dockable, Dockable workingArea)
	{
		// Returns the first horizontal split, searching left before right, whose left side holds
		// the dockable and whose right side holds the working area, or null if there is none.
		if (node instanceof Root)
		{
			return leftColumnSplit(((Root) node).getChild(), dockable, workingArea);
		}
		if (node instanceof Node)
		{
			Node n = (Node) node;
			if (n.getOrientation() == SplitDockStation.Orientation.HORIZONTAL && contains(n.getLeft(), dockable)
					&& contains(n.getRight(), workingArea))
			{
				return n;
			}
			Node left = leftColumnSplit(n.getLeft(), dockable, workingArea);
			return left != null ? left : leftColumnSplit(n.getRight(), dockable, workingArea);
		}
		return null;
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void exitClosesTheTopicsSavesTheDockWidthsAndClosesTheDatabase(int version) throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, version);
		// Reset so the wait below only sees this run's exit.
		TestSupport.exitStatus = null;
		frame = TestSupport.startProgramAndDismissTrial();

		AtomicReference<String> connected = new AtomicReference<>();
		watcher = new MqttClient("tcp://127.0.0.1:" + broker.port, MqttClient.generateClientId(), new MemoryPersistence());
		watcher.connect();
		watcher.subscribe("$SYS/broker/clients/connected", (topic, message) -> connected.set(new String(message.getPayload())));
		// The watcher must be the only client before the topic opens, so the next count of 2 can
		// only be the topic view.
		TestSupport.waitFor(() -> "1".equals(connected.get()), "the watcher alone on the broker");
		TestSupport.openTopic(frame, "exit/v" + version);
		TestSupport.waitFor(() -> "2".equals(connected.get()), "the topic view connected");
		// One group in the store before exit; none afterwards shows the database was closed.
		assertEquals(1, frame.queueManagerStore.getGroups().length);

		Dockable[] brokersDock = new Dockable[1];
		TestSupport.onEdt(() -> {
			Dockable brokers = null;
			for (int i = 0; i < frame.dockControl.getCDockableCount(); i++)
			{
				CDockable d = frame.dockControl.getCDockable(i);
				if (d instanceof DefaultSingleCDockable && "MQTT Brokers".equals(((DefaultSingleCDockable) d).getTitleText()))
				{
					brokers = d.intern();
				}
			}
			SplitDockStation station = (SplitDockStation) brokers.getDockParent();
			// Moves the divider as a user drag would; the saved width must then follow it.
			leftColumnSplit(station.getRoot(), brokers, frame.workingArea.getStation().asDockable()).setDivider(0.4);
			brokersDock[0] = brokers;
		});

		TestSupport.click(TestSupport.menuItem(frame, "Exit"));
		TestSupport.waitFor(() -> TestSupport.exitStatus != null, "the program's exit");
		assertEquals(0, TestSupport.exitStatus);
		// The count falls back to 1 once the topic view's client has disconnected.
		TestSupport.waitFor(() -> "1".equals(connected.get()), "the topic view disconnected");
		TestSupport.onEdt(() -> {
			assertNull(frame.currentMessagePanel);
			assertNull(TestSupport.find(frame, MessagePanel.class, p -> true));
		});
		// the share of the window's docking area that the user sees the left column take
		int shown = TestSupport.onEdt(() -> 100 * brokersDock[0].getComponent().getWidth()
				/ ((SplitDockStation) brokersDock[0].getDockParent()).getWidth());
		UiSettings settings = new UiSettings();
		assertTrue(shown > 25, "the left column widened: " + shown);
		// The saved left width is a percentage and may differ from the measured share by at most
		// 2.
		assertEquals(shown, settings.getInt("MainLeftDockWidth", -1), 2);
		int right = settings.getInt("MainRightDockWidth", -1);
		// The right dock was not moved, so only a range is checked.
		assertTrue(right >= 10 && right <= 32, "right dock width " + right);
		assertEquals(0, frame.queueManagerStore.getGroups().length, "the database is closed");
	}

	@AfterEach
	void closeWindow() throws Exception
	{
		// Runs after each version, so the second run starts with no watcher or window left from
		// the first.
		watcher.disconnect();
		watcher.close();
		TestSupport.onEdt(() -> frame.dispose());
	}
}
