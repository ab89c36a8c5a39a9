/*
 * Starts one broker and one program for the whole class. Each test saves the broker profile
 * "local" with a port and an MQTT version, opens the monitor from the main menu, starts it and
 * chooses that profile in the broker dialog. With a running broker, the test waits for $SYS values
 * and a changing uptime, then stops and closes the window. With a free port where no broker
 * listens, a connection error is reported and the window returns to idle. The broker is closed
 * after all tests.
 */
package com.calvovia.mmes.about.window;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.brokerdialog.BrokerStatusDialog;


import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Broker status monitor: the window opened from the main window's MQTT tools menu shows the
 * $SYS statistics mosquitto publishes every second, with an MQTT 3.1.1 and an MQTT 5 profile.
 */
class BrokerStatusMonitorTest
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
	void monitorShowsTheBrokersStatisticsUntilStopped(int version) throws Exception
	{
		BrokerStatusMonitor frame = openAndStart(broker.port, version);
		JMenuItem startItem = TestSupport.menuItem(frame, "StartCmd");
		// Each value arrives on its own $SYS topic, so each field is awaited separately.
		TestSupport.waitFor(() -> frame.topicFields.get("$SYS/broker/version").getText().startsWith("mosquitto"), "the broker's version");
		TestSupport.waitFor(() -> !frame.topicFields.get("$SYS/broker/clients/connected").getText().isEmpty(), "the connected clients");
		TestSupport.waitFor(() -> !frame.topicFields.get("$SYS/broker/load/connections/1min").getText().isEmpty(), "a load figure");
		TestSupport.waitFor(() -> !frame.lastRefreshedField.getText().isBlank(), "the refresh time");
		// mosquitto publishes every second, and the window follows while it runs
		String uptime = TestSupport.onEdt(() -> frame.topicFields.get("$SYS/broker/uptime").getText());
		TestSupport.waitFor(() -> !frame.topicFields.get("$SYS/broker/uptime").getText().equals(uptime), "a new uptime");
		assertTrue(frame.getTitle().endsWith(" : local"), frame.getTitle());
		// Start stays disabled while the monitor runs.
		assertFalse(startItem.isEnabled());

		TestSupport.click(TestSupport.menuItem(frame, "StopCmd"));
		// Stop must clear the worker and enable Start again.
		TestSupport.waitFor(() -> frame.worker == null && startItem.isEnabled(), "the stop");
		TestSupport.click(TestSupport.menuItem(frame, "CloseCmd"));
		TestSupport.waitFor(() -> !frame.isDisplayable(), "the window's close");
	}

	/** Opens the window from the main menu, starts it and chooses the broker "local". */
	private static BrokerStatusMonitor openAndStart(int port, int version) throws Exception
	{
		TestSupport.saveBrokerProfile("local", port, version);
		TestSupport.click(TestSupport.menuItem(main, "BrokerStatusMonitor"));
		// Only a monitor that is neither running nor failed is taken.
		BrokerStatusMonitor frame = TestSupport.waitForWindow(BrokerStatusMonitor.class, f -> f.worker == null && !f.failed);
		TestSupport.click(TestSupport.menuItem(frame, "StartCmd"));
		// The dialog owned by this monitor is taken.
		BrokerStatusDialog dialog = TestSupport.waitForWindow(BrokerStatusDialog.class, d -> d.getOwner() == frame);
		TestSupport.onEdt(() -> TestSupport.find(dialog, JList.class, l -> l.getModel().getSize() > 0).setSelectedIndex(0));
		TestSupport.press(dialog, "Go");
		return frame;
	}

	@Test
	void aBrokerThatIsDownIsReportedAndTheWindowCanStartAgain() throws Exception
	{
		// A free port, where no broker listens, so the start fails.
		int closedPort = TestSupport.freePort();
		BrokerStatusMonitor frame = openAndStart(closedPort, 4);
		// The connection failure comes as an option pane, dismissed with OK.
		TestSupport.press(TestSupport.waitForOptionPane("onnect"), "OK");
		JMenuItem startItem = TestSupport.menuItem(frame, "StartCmd");
		TestSupport.waitFor(() -> frame.failed && startItem.isEnabled(), "the idle window");
		// No $SYS value was filled in before the failure.
		assertTrue(frame.topicFields.get("$SYS/broker/version").getText().isEmpty());
		TestSupport.click(TestSupport.menuItem(frame, "CloseCmd"));
		TestSupport.waitFor(() -> !frame.isDisplayable(), "the window's close");
	}
}
