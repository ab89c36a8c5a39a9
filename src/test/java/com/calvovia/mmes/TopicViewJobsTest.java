/*
 * Drives the running main window through Swing, end to end, to check how topic views are opened,
 * filled, browsed and closed against a mosquitto broker reached with MQTT 3.1, 3.1.1 or 5. Setup
 * runs once per class and is shared by every test: the broker, a database holding the "local"
 * profile, the main window, and a monitor client whose $SYS subscription keeps connectedClients
 * current. A typical test calls useVersion, then openTopic, which goes through the Open Topic
 * dialog and waitForView, then waitForSubscription before publishing, and then polls the table
 * with waitForRows. After each test every other window is disposed and all topics are closed, so
 * the next test starts with an empty working area. Helpers that read Swing state route it through
 * edt.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.brokergroup.GroupList;
import com.calvovia.mmes.dialogs2.ListOfTopicDialog;
import com.calvovia.mmes.dialogs2.OpenTopicDialog;
import com.calvovia.mmes.prefs.RecentHistory;

import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.extension.gui.dock.theme.eclipse.stack.tab.BaseTabComponent;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Opening a topic and browsing it: the program started as
 * the README starts it, one broker profile "local" on a mosquitto of its own, reached with MQTT
 * 3.1 or 3.1.1 (codes 3, 4: Paho v3) or 5 (Paho v5).
 */
class TopicViewJobsTest
{
	/**
	 * Started once for the whole class; its port goes into the profile and into the test's own
	 * publishing clients.
	 */
	static TestSupport.Broker broker;
	/**
	 * Holds the "local" profile; tests change its version, its port and its discovered topics in
	 * place.
	 */
	static BrokerDatabase database;
	static MainWindow frame;
	/**
	 * A separate Paho v3 client that the broker itself counts, so waitForClients(1) means that no
	 * view holds a connection.
	 */
	static MqttClient monitor;
	/**
	 * Stays -1 until the broker reports for the first time, so no waitForClients call can match
	 * before then.
	 */
	static final AtomicInteger connectedClients = new AtomicInteger(-1);

	/**
	 * The database with the profile is created before the program starts, and the monitor connects
	 * only once the broker is up.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		database = TestSupport.createDatabaseWithLocalProfile(broker.port);
		frame = TestSupport.startProgramAndDismissTrial();
		// mosquitto publishes its count of connected clients (this monitor included) every second.
		monitor = new MqttClient("tcp://127.0.0.1:" + broker.port, "monitor", new MemoryPersistence());
		monitor.connect();
		// The callback runs on Paho's thread, which is why the counter is atomic; the payload is
		// the count as decimal text.
		monitor.subscribe("$SYS/broker/clients/connected", (t, m) -> connectedClients.set(Integer.parseInt(new String(m.getPayload()))));
	}

	/**
	 * Runs after every test, failed ones included, so dialogs, popups and views left by one test
	 * never reach the next.
	 */
	@AfterEach
	void closeEverything() throws Exception
	{
		edt(() -> {
			for (Window w : Window.getWindows())
			{
				// Only the main frame is kept; every other window that is still showing is
				// disposed.
				if (w != frame && w.isShowing())
				{
					w.dispose();
				}
			}
			// The frame is enabled again in case a test ended while it was disabled, and then
			// every view is closed.
			frame.setEnabled(true);
			frame.closeAllTopics();
		});
	}

	@AfterAll
	static void stop() throws Exception
	{
		// The monitor disconnects before the broker closes, so the disconnect can still reach it.
		monitor.disconnect();
		broker.close();
	}

	/** Runs on the event thread, directly when already there. */
	static <T> T edt(java.util.concurrent.Callable<T> call) throws Exception
	{
		// Running the call directly on the event thread lets edt calls nest, as when topicCombo is
		// called inside an edt lambda.
		return javax.swing.SwingUtilities.isEventDispatchThread() ? call.call() : TestSupport.onEdt(call);
	}

	static void edt(TestSupport.Action action) throws Exception
	{
		// Adapts a result-less action to the Callable form by returning null.
		edt(() -> {
			action.run();
			return null;
		});
	}

	/** Stores the profile's MQTT version and refreshes the broker dock, as after editing the profile. */
	static void useVersion(int version) throws Exception
	{
		TestSupport.setLocalProfileVersion(database, version);
		// Sends the same "RebuildBrkrDock" command that the dock's refresh menu item carries, so
		// the dock reloads the edited profile.
		edt(() -> frame.actionPerformed(new java.awt.event.ActionEvent(frame, 0, "RebuildBrkrDock")));
	}

	static void publish(String topic, String text, boolean retained) throws Exception
	{
		TestSupport.publish(broker.port, topic, text, retained);
	}

	/** The broker list of the window's broker dock. */
	static GroupList brokerList(Window window) throws Exception
	{
		// Takes the first GroupList that has entries; every test treats its index 0 as the local
		// profile.
		return edt(() -> TestSupport.find(window, GroupList.class, l -> l.getModel().getSize() > 0));
	}

	/** A left click on the first broker of the window's broker dock. */
	static void clickBroker(Window window, int button) throws Exception
	{
		GroupList list = brokerList(window);
		Point p = edt(() -> list.indexToLocation(0));
		// The click lands 5 pixels inside the first cell, so it hits the entry and not its border.
		TestSupport.mouseClick(list, p.x + 5, p.y + 5, button, 1);
	}

	/** Topic > Open Topic..., a click on the broker, the topic typed, Open. */
	static OpenTopicDialog openTopicDialog() throws Exception
	{
		TestSupport.click(TestSupport.menuItem(frame, "OpenTopic"));
		// The predicate accepts any OpenTopicDialog, so this takes the first one that appears.
		OpenTopicDialog dialog = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
		clickBroker(dialog, MouseEvent.BUTTON1);
		// The click goes through the event queue, so the selection is polled rather than read at
		// once.
		TestSupport.waitFor(() -> brokerListSelected(dialog), "the broker selected");
		return dialog;
	}

	static boolean brokerListSelected(Window window)
	{
		GroupList list = TestSupport.find(window, GroupList.class, l -> l.getModel().getSize() > 0);
		// False while the dialog has no filled broker list yet, as find then returns null.
		return list != null && list.getSelectedIndex() == 0;
	}

	static JComboBox<?> topicCombo(OpenTopicDialog dialog) throws Exception
	{
		// The topic box is told apart from the filter box (width 175) only by its preferred width
		// of 350.
		return edt(() -> TestSupport.find(dialog, JComboBox.class, c -> c.isEditable() && c.getPreferredSize().width == 350));
	}

	static MessagePanel openTopic(String topic) throws Exception
	{
		OpenTopicDialog dialog = openTopicDialog();
		JComboBox<?> combo = topicCombo(dialog);
		// On an editable combo box, setSelectedItem takes text that is not in the list, which is
		// the same as typing it.
		edt(() -> combo.setSelectedItem(topic));
		TestSupport.press(dialog, "Open");
		// The view is found by its tab title, "<topic> @ local".
		return waitForView(topic);
	}

	/** The topic view tabs of the working area, by title (on the event thread). */
	static List<String> titles()
	{
		List<String> titles = new ArrayList<>();
		// Only dockables in the main working area count, so other docks are left out; each one
		// found is cast to DefaultMultipleCDockable to read its title.
		for (int i = 0; i < frame.dockControl.getCDockableCount(); i++)
		{
			CDockable d = frame.dockControl.getCDockable(i);
			if (d.getWorkingArea() == frame.workingArea)
			{
				titles.add(((DefaultMultipleCDockable) d).getTitleText());
			}
		}
		return titles;
	}

	static List<String> viewTitles() throws Exception
	{
		return edt(() -> titles());
	}

	/** The newest view tab of the topic, or null (on the event thread). */
	static DefaultMultipleCDockable view(String topic)
	{
		// Searches from the last registered dockable backwards, so when a topic is open twice the
		// later view is returned.
		for (int i = frame.dockControl.getCDockableCount() - 1; i >= 0; i--)
		{
			CDockable d = frame.dockControl.getCDockable(i);
			if (d.getWorkingArea() == frame.workingArea && (topic + " @ local").equals(((DefaultMultipleCDockable) d).getTitleText()))
			{
				return (DefaultMultipleCDockable) d;
			}
		}
		return null;
	}

	static MessagePanel panelOf(String topic)
	{
		// The MessagePanel is the first child of the view's content pane; with no view, view
		// returns null and this throws, so callers wait for the view first.
		return (MessagePanel) view(topic).getContentPane().getComponent(0);
	}

	static MessagePanel waitForView(String topic) throws Exception
	{
		// Requires the view to be showing as well as registered before its panel is fetched.
		TestSupport.waitFor(() -> view(topic) != null && view(topic).isShowing(), "the view of " + topic + " " + edt(() -> titles()));
		return edt(() -> panelOf(topic));
	}

	/** Waits until the view's subscription is acknowledged (the status shows the topic). */
	static void waitForSubscription(MessagePanel panel) throws Exception
	{
		// Counted as subscribed once the status bar shows this panel's topic and its loader has a
		// broker URL; the short pause before returning gives the subscription a moment before the
		// caller publishes.
		TestSupport.waitFor(() -> panel.topicInfo.getName().equals(panel.connectionStatus.getTopic())
				&& panel.loaderThread.getOptions().getBrokerUrl() != null, "the subscription");
		Thread.sleep(200);
	}

	static List<String> rows(MessagePanel panel) throws Exception
	{
		return edt(() -> {
			List<String> rows = new ArrayList<>();
			// Reads only column 0 and trims each cell, so a padded payload compares as its bare
			// text and an empty payload as "".
			for (int r = 0; r < panel.getTable().getRowCount(); r++)
			{
				rows.add(String.valueOf(panel.getTable().getValueAt(r, 0)).trim());
			}
			return rows;
		});
	}

	/** Waits for the view to show these payloads, top row first (newest on top by default). */
	static void waitForRows(MessagePanel panel, String... expected) throws Exception
	{
		// Kept outside the condition so the rows last seen can be reported on timeout; each poll
		// clears it and fills it again.
		List<String> seen = new ArrayList<>();
		try
		{
			TestSupport.waitFor(() -> {
				try
				{
					seen.clear();
					seen.addAll(rows(panel));
					return seen.equals(Arrays.asList(expected));
				}
				catch (Exception e)
				{
					// A read that throws while the table is changing counts as no match, so
					// polling goes on.
					return false;
				}
			}, "rows " + Arrays.toString(expected));
		}
		catch (AssertionError e)
		{
			// Adds the rows last seen to the failure, for example "rows [new 4, retained 4], seen
			// [retained 4]".
			throw new AssertionError(e.getMessage() + ", seen " + seen);
		}
	}

	static void waitForClients(int count) throws Exception
	{
		// The expected count includes the monitor: with two open views, count is 3.
		TestSupport.waitFor(() -> connectedClients.get() == count, count + " clients connected, not " + connectedClients.get());
	}

	static String status(int row) throws Exception
	{
		// Column 1 holds the values; the tests read row 2 for the protocol, row 5 for the topic
		// and row 6 for the broker URL.
		return edt(() -> String.valueOf(frame.statusModel.getValueAt(row, 1)));
	}

	static void clickRow(MessagePanel panel, int row, int button) throws Exception
	{
		// The cell rectangle includes its spacing; the click goes 3 pixels in from its top-left
		// corner.
		Rectangle cell = edt(() -> panel.getTable().getCellRect(row, 0, true));
		TestSupport.mouseClick(panel.getTable(), cell.x + 3, cell.y + 3, button, 1);
	}

	static JPopupMenu showingPopup() throws Exception
	{
		// A one-element array lets the lambda pass out the popup it found.
		JPopupMenu[] found = new JPopupMenu[1];
		TestSupport.waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				// Every window is searched because a popup may sit in a window of its own rather
				// than inside its owner.
				JPopupMenu p = TestSupport.find(w, JPopupMenu.class, Component::isShowing);
				if (p != null)
				{
					found[0] = p;
					return true;
				}
			}
			return false;
		}, "a popup menu");
		return found[0];
	}

	// ---------------------------------------------------------------------------------------------
	// Open a topic

	@ParameterizedTest
	@ValueSource(ints = { 3, 4, 5 })
	void openTopicFillsItsViewWithRetainedAndNewMessagesAndJoinsTheRecentTopics(int version) throws Exception
	{
		// The status text is picked by version - 3: 3 gives "3.1", 4 gives "3.1.1", and 5 gives
		// "5.0".
		useVersion(version);
		String topic = "plant/v" + version + "/line";
		// Retained, so the broker delivers it on subscribe; the later non-retained message needs
		// the subscription acknowledged first.
		publish(topic, "retained " + version, true);

		MessagePanel panel = openTopic(topic);

		waitForRows(panel, "retained " + version);
		waitForSubscription(panel);
		publish(topic, "new " + version, false);
		// Newest on top: "new 4" sits above "retained 4".
		waitForRows(panel, "new " + version, "retained " + version);
		assertTrue(viewTitles().contains(topic + " @ local"));
		TestSupport.waitFor(() -> frame.getTitle().startsWith(topic + " on local @ 127.0.0.1:" + broker.port), "the window title");
		assertEquals(new String[] { "3.1", "3.1.1", "5.0" }[version - 3], status(2));
		assertEquals(topic, status(5));
		// The history is read afresh from preferences; index 0 is the most recent topic.
		assertEquals(topic, new RecentHistory("local").getRecentTopics()[0].getName());

		OpenTopicDialog again = openTopicDialog();
		// Reopening the dialog must put the topic just opened first in the topic box.
		assertEquals(topic, edt(() -> topicCombo(again).getItemAt(0).toString()));
	}

	@Test
	void openTopicWarnsWithoutABrokerOrATopicAndKeepsTheDialog() throws Exception
	{
		TestSupport.click(TestSupport.menuItem(frame, "OpenTopic"));
		OpenTopicDialog dialog = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
		// Clearing the broker selection triggers the first warning; the empty topic text then
		// triggers the second.
		edt(() -> brokerList(dialog).clearSelection());
		TestSupport.press(dialog, "Open");
		TestSupport.press(TestSupport.waitForOptionPane("select a broker profile"), "OK");

		clickBroker(dialog, MouseEvent.BUTTON1);
		TestSupport.waitFor(() -> brokerListSelected(dialog), "the broker selected");
		edt(() -> topicCombo(dialog).setSelectedItem(""));
		TestSupport.press(dialog, "Open");
		TestSupport.press(TestSupport.waitForOptionPane("specify a topic"), "OK");
		// Neither warning closes the dialog or opens a view.
		assertTrue(edt(dialog::isShowing));
		assertTrue(viewTitles().isEmpty());
	}

	@Test
	void aBrokerClickedInTheRefreshedDockFillsTheTopicListWithItsRecentTopics() throws Exception
	{
		ConnectionEntry entry = new ConnectionEntry();
		entry.setName("dock/refreshed");
		// Seeds one recent topic before the dialog reads the history.
		new RecentHistory("local").setRecentTopics(new ConnectionEntry[] { entry });
		// no broker chosen yet, so the dialog opens with an empty topic list
		new com.calvovia.mmes.prefs.ClientSettings().setLastAccessedBrokerProfile("");
		TestSupport.click(TestSupport.menuItem(frame, "OpenTopic"));
		OpenTopicDialog dialog = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
		// With no last broker stored, the topic box starts empty.
		assertEquals(0, edt(() -> topicCombo(dialog).getItemCount()));

		// The old list is kept so that the rebuilt one can be told apart from it by identity.
		GroupList before = brokerList(dialog);
		TestSupport.click(edt(() -> TestSupport.find(dialog.getJMenuBar(), JMenuItem.class, i -> "RebuildBrkrDock".equals(i.getActionCommand()))));
		TestSupport.waitFor(() -> TestSupport.find(dialog, GroupList.class, l -> l.getModel().getSize() > 0) != before, "the refreshed dock");
		clickBroker(dialog, MouseEvent.BUTTON1);
		// The box must then hold exactly the seeded topic and nothing else.
		TestSupport.waitFor(() -> topicComboOf(dialog).getItemCount() == 1
				&& "dock/refreshed".equals(topicComboOf(dialog).getItemAt(0).toString()), "the broker's recent topics");
	}

	@Test
	void recentTopicsKeepEachTopicOnceNewestFirst() throws Exception
	{
		useVersion(4);
		openTopic("recent/a");
		openTopic("recent/b");
		// Opening recent/a again must move it to the front, not add it a second time.
		openTopic("recent/a");
		List<String> names = new ArrayList<>();
		for (ConnectionEntry entry : new RecentHistory("local").getRecentTopics())
		{
			// Null slots in the history array are skipped.
			if (entry != null)
			{
				names.add(entry.getName());
			}
		}
		// Only the first two are compared, since topics from earlier tests may follow them.
		assertEquals(List.of("recent/a", "recent/b"), names.subList(0, 2));
		assertEquals(1, java.util.Collections.frequency(names, "recent/a"));
	}

	@Test
	void aBrokerThatIsDownGivesAnErrorAndAnEmptyView() throws Exception
	{
		BrokerProfile profile = database.getBrokerByName("local");
		// A free port with nothing listening makes the connect fail.
		profile.port = TestSupport.freePort();
		database.updateBroker(profile);
		try
		{
			MessagePanel panel = openTopic("down/topic");
			TestSupport.press(TestSupport.waitForOptionPane("connect"), "OK");
			assertEquals(0, edt(() -> panel.getTable().getRowCount()));
		}
		finally
		{
			// Restores the port even if the test fails, so later tests still reach the broker.
			profile.port = broker.port;
			database.updateBroker(profile);
		}
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void emptyMessagesAreSkippedOnlyAtQos0(int version) throws Exception
	{
		useVersion(version);
		String topic = "skip/v" + version;
		MessagePanel panel = openTopic(topic);
		waitForSubscription(panel);
		// A plain v3 client publishes here, whatever version the view uses.
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + broker.port, "skipper", new MemoryPersistence());
		client.connect();
		// Three publishes: empty at QoS 0, "one" at QoS 0, empty at QoS 1. The expected rows ""
		// then "one" show that only the QoS 0 empty message is dropped, and the QoS 1 one becomes
		// the blank top row.
		client.publish(topic, new byte[0], 0, false);
		client.publish(topic, "one".getBytes(StandardCharsets.UTF_8), 0, false);
		client.publish(topic, new byte[0], 1, false);
		client.disconnect();
		client.close();
		waitForRows(panel, "", "one");
	}

	@Test
	void wildcardTopicsColourEachTopicOfTheirOwn() throws Exception
	{
		useVersion(4);
		MessagePanel panel = openTopic("colour/#");
		waitForSubscription(panel);
		publish("colour/a", "a1", false);
		publish("colour/b", "b1", false);
		publish("colour/a", "a2", false);
		// Newest first: rows 0 and 2 are colour/a, and row 1 is colour/b.
		waitForRows(panel, "a2", "b1", "a1");
		java.awt.Color[] colours = edt(() -> new java.awt.Color[] {
			cellBackground(panel.getTable(), 0), cellBackground(panel.getTable(), 1), cellBackground(panel.getTable(), 2) });
		assertEquals(colours[0], colours[2]);
		assertNotEquals(colours[0], colours[1]);
	}

	static java.awt.Color cellBackground(JTable t, int row)
	{
		// prepareRenderer returns the component as it would be painted for that cell, so its
		// background is the colour the table shows.
		return t.prepareRenderer(t.getCellRenderer(row, 0), row, 0).getBackground();
	}

	@Test
	void aLongMultiByteMessageShowsItsFirstFiftyBytesInTheFirstDataColumn() throws Exception
	{
		useVersion(4);
		// 60 bytes of UTF-8, wider than the data columns of 50 bytes
		publish("long/utf8", "é".repeat(30), true);
		MessagePanel panel = openTopic("long/utf8");
		waitForRows(panel, "é".repeat(25));
		assertEquals("Data 1 - 50", edt(() -> panel.getTable().getColumnName(0)));
	}

	// ---------------------------------------------------------------------------------------------
	// Close a topic, close all topics

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void closingTopicsStopsLoadingAndDisconnects(int version) throws Exception
	{
		useVersion(version);
		// Before any view opens, only the monitor is connected.
		waitForClients(1);
		String[] topics = { "close/a" + version, "close/b" + version, "close/c" + version, "close/d" + version };
		for (String topic : topics)
		{
			// Opens through the toolbar button this time, not through the menu.
			TestSupport.mouseClick(TestSupport.toolbarButton(frame, "Open Topic"), 5, 5, MouseEvent.BUTTON1, 1);
			OpenTopicDialog dialog = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
			clickBroker(dialog, MouseEvent.BUTTON1);
			TestSupport.waitFor(() -> brokerListSelected(dialog), "the broker selected");
			edt(() -> topicCombo(dialog).setSelectedItem(topic));
			TestSupport.press(dialog, "Open");
			// Waiting for each subscription lets each view's connection settle before the next one
			// opens.
			waitForSubscription(waitForView(topic));
		}
		// Four views, each with its own connection, plus the monitor.
		waitForClients(5);

		// Topic > Close Topic closes the current (last opened) view.
		TestSupport.click(TestSupport.menuItem(frame, "CloseTopic"));
		waitForClients(4);
		// The view counts as closed whether it is removed or only hidden.
		TestSupport.waitFor(() -> view(topics[3]) == null || !view(topics[3]).isVisible(), "the view closed");

		// The toolbar's Close Topic closes the current one too.
		edt(() -> view(topics[2]).toFront());
		TestSupport.waitFor(() -> frame.currentMessagePanel == panelOf(topics[2]), "the view current");
		TestSupport.mouseClick(TestSupport.toolbarButton(frame, "Close Topic"), 5, 5, MouseEvent.BUTTON1, 1);
		waitForClients(3);

		// The [x] of a tab closes that view.
		DefaultMultipleCDockable first = edt(() -> view(topics[0]));
		// The tab's close button is picked by its tooltip and by belonging to the tab of the first
		// view.
		JComponent close = edt(() -> TestSupport.find(frame, JComponent.class, c -> c.isShowing()
				&& "Remove this view from the screen (Ctrl+F4)".equals(c.getToolTipText()) && tabOf(c) == first.intern()));
		TestSupport.mouseClick(close, 5, 5, MouseEvent.BUTTON1, 1);
		waitForClients(2);
		TestSupport.waitFor(() -> view(topics[0]) == null, "the tab closed");

		// Topic > Close All Topics closes the rest and disables the topic menus.
		TestSupport.click(TestSupport.menuItem(frame, "CloseAllTopic"));
		waitForClients(1);
		TestSupport.waitFor(() -> titles().isEmpty(), "no view left");
		assertFalse(TestSupport.menuItem(frame, "CloseTopic").isEnabled());
		assertNull(frame.currentMessagePanel);
		// With no view left, the topic row of the status bar is blank.
		assertEquals("", status(5));
	}

	static Object tabOf(Component c)
	{
		// Climbs the parents to the enclosing tab and returns its dockable, or null if the
		// component is not inside a tab.
		for (Component p = c; p != null; p = p.getParent())
		{
			if (p instanceof BaseTabComponent)
			{
				return ((BaseTabComponent) p).getDockable();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// The detail docks follow the selected row

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void detailDocksFollowTheSelectedRow(int version) throws Exception
	{
		useVersion(version);
		String topic = "detail/v" + version;
		publish(topic, "first", true);
		MessagePanel panel = openTopic(topic);
		waitForRows(panel, "first");
		waitForSubscription(panel);
		// A Paho v5 client is used because only MQTT 5 can carry the content-type property.
		org.eclipse.paho.mqttv5.client.MqttClient v5 = new org.eclipse.paho.mqttv5.client.MqttClient("tcp://127.0.0.1:" + broker.port, "props",
				new org.eclipse.paho.mqttv5.client.persist.MemoryPersistence());
		v5.connect();
		MqttMessage message = new MqttMessage("second".getBytes(StandardCharsets.UTF_8));
		MqttProperties properties = new MqttProperties();
		properties.setContentType("text/plain");
		message.setProperties(properties);
		// QoS 1, so header row 4 can be checked for it.
		message.setQos(1);
		v5.publish(topic, message);
		v5.disconnect();
		v5.close();
		waitForRows(panel, "second", "first");

		clickRow(panel, 1, MouseEvent.BUTTON1);
		// Header row 0 holds the payload length, 5 for "first"; row 7 holds the retained flag, row
		// 8 the topic, and properties row 1 the content type.
		TestSupport.waitFor(() -> "first".length() == (Integer) frame.headerModel.getValueAt(0, 1), "the header of row 1");
		assertEquals("True", frame.headerModel.getValueAt(7, 1));
		assertEquals(topic, frame.headerModel.getValueAt(8, 1));
		assertEquals("", frame.propertiesModel.getValueAt(1, 1));

		clickRow(panel, 0, MouseEvent.BUTTON1);
		TestSupport.waitFor(() -> "second".length() == (Integer) frame.headerModel.getValueAt(0, 1), "the header of row 2");
		assertEquals("False", frame.headerModel.getValueAt(7, 1));
		assertEquals(1, frame.headerModel.getValueAt(4, 1));
		// A v3 subscriber gets no MQTT 5 properties.
		assertEquals(version == 5 ? "text/plain" : "", frame.propertiesModel.getValueAt(1, 1));
		// Version 4 shows as "3.1.1", and version 5 as "5.0".
		assertEquals(version == 5 ? "5.0" : "3.1.1", status(2));
		assertEquals("tcp://127.0.0.1:" + broker.port, status(6));

		// A click on a row number selects that row and shows it too.
		Rectangle number = edt(() -> panel.rowHeader.getCellBounds(1, 1));
		TestSupport.mouseClick(panel.rowHeader, number.x + 3, number.y + 3, MouseEvent.BUTTON1, 1);
		TestSupport.waitFor(() -> "first".length() == (Integer) frame.headerModel.getValueAt(0, 1), "the header of row 1 again");
		assertArrayEquals(new int[] { 1 }, edt(() -> panel.getTable().getSelectedRows()));
	}

	// ---------------------------------------------------------------------------------------------
	// Recent topic from the broker dock popup, discovered topics

	static JPopupMenu brokerPopup() throws Exception
	{
		// A right click on the broker in the main window's dock opens its popup.
		clickBroker(frame, MouseEvent.BUTTON3);
		return showingPopup();
	}

	@Test
	void recentTopicOpensFromTheBrokerPopup() throws Exception
	{
		useVersion(4);
		publish("popup/recent", "kept", true);
		ConnectionEntry entry = new ConnectionEntry();
		entry.setName("popup/recent");
		entry.setQos(1);
		new RecentHistory("local").setRecentTopics(new ConnectionEntry[] { entry });

		JPopupMenu popup = brokerPopup();
		JMenuItem item = edt(() -> {
			// The recent topics are listed by name under the popup's Open Topic submenu.
			JMenu open = TestSupport.find(popup, JMenu.class, m -> "Open Topic".equals(m.getText()));
			return TestSupport.find(open, JMenuItem.class, i -> "popup/recent".equals(i.getText()));
		});
		TestSupport.click(item);

		waitForRows(waitForView("popup/recent"), "kept");
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void discoveredTopicsAreListedFromTheBrokerPopupAndOpened(int version) throws Exception
	{
		useVersion(version);
		// Stored as b then a; the list is expected to show them as a then b.
		database.replaceDiscoveredTopics(database.getBrokerId("local"), new String[] { "found/b", "found/a" });
		publish("found/b", "b" + version, true);

		JPopupMenu popup = brokerPopup();
		TestSupport.click(edt(() -> TestSupport.find(popup, JMenuItem.class, i -> i.getText().startsWith("List Discovered Topics"))));
		ListOfTopicDialog list = TestSupport.waitForWindow(ListOfTopicDialog.class, d -> true);
		JTable table = edt(() -> TestSupport.find(list, JTable.class, t -> true));
		assertEquals(List.of("found/a", "found/b"), edt(() -> List.of(table.getValueAt(0, 0), table.getValueAt(1, 0))));

		// Selects found/b, which the list's Open then opens.
		edt(() -> table.changeSelection(1, 0, false, false));
		TestSupport.click(edt(() -> TestSupport.find(list.getJMenuBar(), JMenuItem.class, i -> "Open".equals(i.getText()))));

		waitForRows(waitForView("found/b"), "b" + version);
	}

	@Test
	void theOpenTopicDialogListsDiscoveredTopicsThroughItsFilter() throws Exception
	{
		useVersion(4);
		database.replaceDiscoveredTopics(database.getBrokerId("local"), new String[] { "hall/1/temp", "hall/2/temp", "yard/temp" });
		OpenTopicDialog dialog = openTopicDialog();
		JComboBox<?> filter = edt(() -> TestSupport.find(dialog, JComboBox.class, c -> c.isEditable() && c.getPreferredSize().width == 175));
		edt(() -> filter.setSelectedItem("hall/*"));
		TestSupport.press(dialog, "List");

		ListOfTopicDialog list = TestSupport.waitForWindow(ListOfTopicDialog.class, d -> true);
		JTable table = edt(() -> TestSupport.find(list, JTable.class, t -> true));
		assertEquals(2, edt(table::getRowCount));
		// The list's Open opens the first topic at once and keeps both dialogs.
		TestSupport.click(edt(() -> TestSupport.find(list.getJMenuBar(), JMenuItem.class, i -> "Open".equals(i.getText()))));
		waitForView("hall/1/temp");
		assertTrue(edt(list::isShowing));
		assertEquals("hall/1/temp", new RecentHistory("local").getRecentTopics()[0].getName());

		// A double click selects the second one into the dialog's topic box, to open from there.
		Rectangle second = edt(() -> table.getCellRect(1, 0, true));
		edt(() -> table.changeSelection(1, 0, false, false));
		// A click count of 2 makes a double click; the row is selected first so it acts on row 1.
		TestSupport.mouseClick(table, second.x + 3, second.y + 3, MouseEvent.BUTTON1, 2);

		TestSupport.waitFor(() -> "hall/2/temp".equals(String.valueOf(topicComboOf(dialog).getSelectedItem())), "the topic chosen");
		TestSupport.press(dialog, "Open");
		waitForView("hall/2/temp");
		// The filter used is stored in the filter history.
		assertEquals("hall/*", new com.calvovia.mmes.prefs.ClientSettings().getTopicFilters()[1]);
	}

	static JComboBox<?> topicComboOf(OpenTopicDialog dialog)
	{
		// The same lookup as topicCombo, but without edt, as used inside waitFor conditions.
		return TestSupport.find(dialog, JComboBox.class, c -> c.isEditable() && c.getPreferredSize().width == 350);
	}

	// ---------------------------------------------------------------------------------------------
	// Find and find next, follow new messages, select all and unselect all

	@Test
	void findAndFindNextSelectEachMatchInTurn() throws Exception
	{
		useVersion(4);
		MessagePanel panel = openTopic("find/topic");
		waitForSubscription(panel);
		for (String text : new String[] { "alpha", "needle one", "beta", "needle two" })
		{
			publish("find/topic", text, false);
		}
		// Newest on top, so the matches are rows 0 and 2.
		waitForRows(panel, "needle two", "beta", "needle one", "alpha");

		TestSupport.click(TestSupport.menuItem(frame, "Find"));
		Window find = TestSupport.waitForWindow(com.calvovia.common.swing.dialogs.FindDialog.class, d -> true);
		edt(() -> TestSupport.find(find, javax.swing.JTextField.class, f -> true).setText("needle"));
		TestSupport.press(find, "Find Next");
		// Find Next moves down from the top: first row 0, then row 2; the third press finds
		// nothing and leaves no row selected.
		TestSupport.waitFor(() -> panel.getTable().getSelectedRow() == 0, "the first match");
		TestSupport.press(find, "Find Next");
		TestSupport.waitFor(() -> panel.getTable().getSelectedRow() == 2, "the second match");
		TestSupport.press(find, "Find Next");
		TestSupport.press(TestSupport.waitForOptionPane("Cannot find \"needle\""), "OK");
		assertEquals(-1, edt(() -> panel.getTable().getSelectedRow()));

		// Closing the box restores row selection; Find Next opens it again with the last text.
		TestSupport.press(find, "Close");
		TestSupport.waitFor(() -> !panel.getTable().getColumnSelectionAllowed(), "row selection restored");
		TestSupport.click(TestSupport.menuItem(frame, "FindNext"));
		// Requires a new dialog instance, not the one that was closed.
		Window again = TestSupport.waitForWindow(com.calvovia.common.swing.dialogs.FindDialog.class, d -> d != find);
		assertEquals("needle", edt(() -> TestSupport.find(again, javax.swing.JTextField.class, f -> true).getText()));
		TestSupport.press(again, "Find Next");
		TestSupport.waitFor(() -> panel.getTable().getSelectedRow() == 0, "the first match again");
	}

	@Test
	void followNewMessagesScrollsToEachNewMessageUntilTurnedOff() throws Exception
	{
		useVersion(4);
		MessagePanel panel = openTopic("follow/topic");
		waitForSubscription(panel);
		JMenuItem follow = TestSupport.menuItem(frame, "FollowTable");
		assertTrue(edt(follow::isSelected));
		// Sixty rows are enough to make the table scroll.
		for (int i = 0; i < 60; i++)
		{
			publish("follow/topic", "m" + i, false);
		}
		TestSupport.waitFor(() -> panel.getTable().getRowCount() == 60, "60 messages");
		JTable table = panel.getTable();
		// Scrolls to the last row, which holds the oldest message, so that following must bring
		// row 0 back into view when m60 arrives.
		edt(() -> table.scrollRectToVisible(table.getCellRect(59, 0, true)));
		publish("follow/topic", "m60", false);
		TestSupport.waitFor(() -> table.getRowCount() == 61 && table.getVisibleRect().contains(table.getCellRect(0, 0, true)), "the newest row in view");

		TestSupport.click(follow);
		TestSupport.waitFor(() -> !panel.isAutoScroll(), "follow turned off");
		edt(() -> table.scrollRectToVisible(table.getCellRect(60, 0, true)));
		// With following off, the view's top must stay at this y after m61 is added; the pause
		// before checking lets any pending scroll happen first.
		int y = edt(() -> table.getVisibleRect().y);
		publish("follow/topic", "m61", false);
		TestSupport.waitFor(() -> table.getRowCount() == 62, "the 62nd message");
		Thread.sleep(300);
		assertEquals(y, edt(() -> table.getVisibleRect().y));
	}

	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void newMessagesKeepTheSelectionOnItsMessageAtEitherEnd(boolean newestOnTop) throws Exception
	{
		useVersion(4);
		// The preference is written before the view opens, and finally resets it to newest on top,
		// which the other tests expect.
		new com.calvovia.mmes.prefs.UiSettings().setNewMessageAtTop(newestOnTop);
		try
		{
			String topic = "order/" + newestOnTop;
			MessagePanel panel = openTopic(topic);
			waitForSubscription(panel);
			publish(topic, "a", false);
			publish(topic, "b", false);
			TestSupport.waitFor(() -> panel.getTable().getRowCount() == 2, "two messages");
			// With newest on top, "a" sits below "b" in row 1; when rows are appended, it stays in
			// row 0.
			int rowOfA = newestOnTop ? 1 : 0;
			clickRow(panel, rowOfA, MouseEvent.BUTTON1);
			TestSupport.waitFor(() -> panel.getTable().getSelectedRow() == rowOfA, "a selected");

			publish(topic, "c", false);
			if (newestOnTop)
			{
				waitForRows(panel, "c", "b", "a");
			}
			else
			{
				waitForRows(panel, "a", "b", "c");
			}
			// The selection is restored on the event queue after the new row is added.
			TestSupport.waitFor(() -> {
				int row = panel.getTable().getSelectedRow();
				return row >= 0 && "a".equals(String.valueOf(panel.getTable().getValueAt(row, 0)).trim());
			}, "a still selected");
			// Row numbers count down from 3 when newest is on top, and up from 1 otherwise.
			assertEquals(newestOnTop ? "3" : "1", edt(() -> panel.rowHeader.getModel().getElementAt(0)));
		}
		finally
		{
			new com.calvovia.mmes.prefs.UiSettings().setNewMessageAtTop(true);
		}
	}

	@Test
	void selectAllAndUnselectAll() throws Exception
	{
		useVersion(4);
		MessagePanel panel = openTopic("select/topic");
		waitForSubscription(panel);
		publish("select/topic", "x", false);
		publish("select/topic", "y", false);
		publish("select/topic", "z", false);
		waitForRows(panel, "z", "y", "x");

		// Select All must select all 3 rows.
		TestSupport.click(TestSupport.menuItem(frame, "SelectAll"));
		TestSupport.waitFor(() -> panel.getTable().getSelectedRowCount() == 3, "all rows selected");

		clickRow(panel, 0, MouseEvent.BUTTON3);
		JPopupMenu popup = showingPopup();
		TestSupport.click(edt(() -> TestSupport.find(popup, JMenuItem.class, i -> "UnselectAll".equals(i.getActionCommand()))));
		TestSupport.waitFor(() -> panel.getTable().getSelectedRowCount() == 0, "no row selected");
		// With no row selected, the header's topic row is empty (null).
		assertNull(frame.headerModel.getValueAt(8, 1));
	}

}
