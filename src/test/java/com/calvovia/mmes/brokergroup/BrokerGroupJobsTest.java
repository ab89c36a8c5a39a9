/*
 * Drives the started program (unlicensed, in its trial) through its File menu, broker dock,
 * popups, option panes and broker pickers, and checks each broker group and broker profile job
 * against both the dock and the database. The program and a mosquitto broker are started once for
 * the class. Before each test every group and broker is removed through the dock's own
 * BrokerDatabase, "default" is added again, the last-accessed settings are cleared, and the dock
 * is refreshed. Because a refresh replaces the dock panel, helpers find the current dock and its
 * store again on every call and never keep them. Helpers run all component and database access on
 * the event thread through DockUser.edt, and they wait for option panes and dialogs before acting
 * on them.
 */
package com.calvovia.mmes.brokergroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.brokerdialog.BrokerStatusDialog;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;
import com.calvovia.mmes.brokerdialog.TopicMaskDialog;
import com.calvovia.mmes.brokerdialog.TopicSelectDialog;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.connection.ui.LastWillPanel;
import com.calvovia.mmes.connection.ui.SslTlsPanel;
import com.calvovia.mmes.connection.ui.UserCredentialsPanel;
import com.calvovia.mmes.dialogs.BrokerProfileDialog;
import com.calvovia.mmes.dialogs2.OpenTopicDialog;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.mmes.prefs.RecentHistory;
import com.calvovia.model.LabeledCount;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Broker groups and broker profiles, worked from the main window's File menu and broker dock of the
 * started program (unlicensed, in its trial), against a mosquitto the test starts.
 */
class BrokerGroupJobsTest
{
	/**
	 * The main window shared by all tests; tests look up the dock inside it again after each
	 * refresh.
	 */
	static MainWindow frame;
	/**
	 * The mosquitto the tests connect to; its port goes into every saved profile.
	 */
	static TestSupport.Broker broker;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		// The broker is started before the program, so its port is known to every test that saves
		// a profile.
		broker = TestSupport.startBroker();
		frame = TestSupport.startProgramAndDismissTrial();
	}

	@AfterAll
	static void stop()
	{
		// Only the broker is closed here; the program window stays as it is.
		broker.close();
	}

	/** Each test starts from the "default" group alone, empty, and a refreshed dock. */
	@BeforeEach
	void emptyDock() throws Exception
	{
		// Closes any message box left behind by an earlier test, so that the next
		// waitForOptionPane meets only the box this test opens.
		TestSupport.closeMessageBoxes();
		DockUser.edt(() -> {
			BrokerDatabase db = store();
			for (LabeledCount g : db.getGroups())
			{
				// Each group's brokers are deleted before the group itself, so no group is deleted
				// while it still holds a profile.
				for (BrokerProfile b : db.getBrokersInGroup(g.name))
				{
					db.deleteBroker(b);
				}
				db.deleteGroup(g.name);
			}
			// "default" is added again after the loop, so each test starts with exactly this one
			// empty group.
			db.insertGroup("default");
			// Clears the remembered broker and group, so the tests that check the last-used
			// entries see only what they set themselves.
			new ClientSettings().clearLastAccessed();
		});
		refresh();
	}

	static BrokerGroupPanel dock() throws Exception
	{
		// Takes the first BrokerGroupPanel inside the main window, searched on the event thread.
		return DockUser.edt(() -> TestSupport.find(frame, BrokerGroupPanel.class, p -> true));
	}

	static BrokerDatabase store() throws Exception
	{
		// Goes through dock() on each call, so after a refresh this is the new panel's store.
		return dock().store;
	}

	/** File > Refresh Brokers, waited for until a new panel shows. */
	static void refresh() throws Exception
	{
		BrokerGroupPanel before = dock();
		TestSupport.click(TestSupport.menuItem(frame, "RebuildBrkrDock"));
		// The refresh counts as done only when the panel found is a different object from the one
		// before the click, which holds only if the refresh replaces the panel.
		TestSupport.waitFor(() -> TestSupport.find(frame, BrokerGroupPanel.class, p -> true) != before, "the refreshed dock");
	}

	/** Stores a broker profile at the test's mosquitto. */
	static BrokerProfile saveBroker(String name, String group) throws Exception
	{
		BrokerProfile p = new BrokerProfile();
		p.name = name;
		p.host = "127.0.0.1";
		p.port = broker.port;
		// The code 4 is MQTT 3.1.1, as the Test-button test states.
		p.mqttVersion = 4;
		p.userId = "alice";
		p.password = "secret";
		p.willTopic = "mmes/will";
		p.willMessage = "gone";
		DockUser.edt(() -> store().insertBroker(p, group));
		// The profile is read back from the database rather than returned as built, so callers
		// edit the stored copy before they call updateBroker.
		return DockUser.edt(() -> store().getBrokerByName(name));
	}

	static BrokerProfile stored(String name) throws Exception
	{
		// Null when no profile has this name, which the tests use to see that a profile is gone or
		// was never saved.
		return DockUser.edt(() -> store().getBrokerByName(name));
	}

	static String groupOf(String broker) throws Exception
	{
		// Scans the brokers of every group and returns the first group that holds the name, or
		// null when none does.
		return DockUser.edt(() -> {
			for (LabeledCount g : store().getGroups())
			{
				for (BrokerProfile b : store().getBrokersInGroup(g.name))
				{
					if (b.name.equals(broker))
					{
						return g.name;
					}
				}
			}
			return null;
		});
	}

	static List<String> groups() throws Exception
	{
		// Lists the groups the database holds, which can be more than the unlicensed dock shows.
		return DockUser.edt(() -> {
			List<String> out = new java.util.ArrayList<>();
			for (LabeledCount g : store().getGroups())
			{
				out.add(g.name);
			}
			return out;
		});
	}

	static FoldPanel shown(String group) throws Exception
	{
		// Null when the current dock shows no group with this title.
		return DockUser.group(dock(), group);
	}

	@Test
	void addBrokerFromTheFileMenuSavesEveryTabEncryptedAndShowsIt() throws Exception
	{
		assertTrue(TestSupport.menuItem(frame, "AddQMgr").isEnabled());
		TestSupport.click(TestSupport.menuItem(frame, "AddQMgr"));
		// The group prompt's OK accepts its preselected choice, which is "default", the only
		// group.
		TestSupport.press(TestSupport.waitForOptionPane("Select the group"), "OK");
		DockUser.answer("Enter a name for the new broker profile", "local");
		BrokerProfileDialog dialog = TestSupport.waitForWindow(BrokerProfileDialog.class, d -> true);
		DockUser.connection(dialog, "127.0.0.1", broker.port, 5);
		// The icon is picked by the toggle button whose action command is the icon file name,
		// which is then expected back as iconName.
		DockUser.edt(() -> TestSupport.find(dialog, JToggleButton.class, b -> "a1_aa_mosquitto.png".equals(b.getActionCommand())).doClick());
		DockUser.tab(dialog, "Credentials");
		List<JTextField> credentials = DockUser.fields(dialog, UserCredentialsPanel.class);
		DockUser.edt(() -> {
			// Field 0 of the credentials panel is the user and field 1 is the password, in the
			// order the panel holds them.
			credentials.get(0).setText("alice");
			credentials.get(1).setText("secret");
		});
		// The SSL/TLS tab is passed through unchanged on the way to the Last Will tab.
		DockUser.tab(dialog, "SSL/TLS");
		DockUser.tab(dialog, "Last Will");
		List<JTextField> will = DockUser.fields(dialog, LastWillPanel.class);
		DockUser.edt(() -> {
			will.get(0).setText("mmes/will");
			will.get(1).setText("gone");
			LastWillPanel panel = TestSupport.find(dialog, LastWillPanel.class, p -> true);
			// Combo index 2 is expected to be stored as willQos 2, and the checkbox as
			// willRetained.
			TestSupport.find(panel, JComboBox.class, b -> true).setSelectedIndex(2);
			TestSupport.find(panel, JCheckBox.class, b -> true).setSelected(true);
		});
		TestSupport.press(dialog, "Save");

		TestSupport.waitFor(() -> !dialog.isShowing(), "the profile dialog to close");
		BrokerProfile p = stored("local");
		assertEquals("127.0.0.1", p.host);
		assertEquals(broker.port, p.port);
		assertEquals(5, p.mqttVersion);
		assertEquals("a1_aa_mosquitto.png", p.iconName);
		assertEquals("alice", p.userId);
		assertEquals("secret", p.password);
		assertEquals("mmes/will", p.willTopic);
		assertEquals("gone", p.willMessage);
		assertEquals(2, p.willQos);
		assertTrue(p.willRetained);
		assertEquals("default", groupOf("local"));
		String column = DockUser.edt(() -> column("local", "Password"));
		// The raw column must be neither empty nor the plain password, so the encryption is
		// checked in the file itself.
		assertFalse(column.isEmpty() || column.contains("secret"), column);
		// Waits with until because the dock may show the new broker only some time after the
		// dialog closes.
		DockUser.until(() -> DockUser.brokers(shown("default")).equals(List.of("local")), "the new broker in the dock");
		assertEquals("local", new ClientSettings().getLastAccessedBrokerProfile());
	}

	@Test
	void newBrokerNameMustBeGivenFreeOfSemicolonsAndUnique() throws Exception
	{
		saveBroker("local", "default");
		// The cases are a blank name, a name with a semicolon and a name that already exists; each
		// must bring its message and no profile dialog.
		String[][] cases = { { " ", "Please specify a name for the new broker profile" }, { "a;b", "NO semi-colons" },
				{ "local", "already exists" } };
		for (String[] c : cases)
		{
			TestSupport.click(TestSupport.menuItem(frame, "AddQMgr"));
			TestSupport.press(TestSupport.waitForOptionPane("Select the group"), "OK");
			DockUser.answer("Enter a name for the new broker profile", c[0]);
			DockUser.dismiss(c[1], "OK");
		}
		assertNull(DockUser.edt(() -> TestSupport.find(frame, BrokerProfileDialog.class, d -> d.isShowing())));
		// The database still holds only the first profile, so no refused name reached it.
		assertEquals(List.of("local"), DockUser.edt(() -> {
			List<String> names = new java.util.ArrayList<>();
			for (BrokerProfile b : store().getBrokersInGroup("default"))
			{
				names.add(b.name);
			}
			return names;
		}));
	}

	@Test
	void profileDialogStaysOpenWithoutHostOrWithTooLongPasswordAndCancelSavesNothing() throws Exception
	{
		// Started from the group's popup, this path asks for no group and goes straight to the
		// name.
		DockUser.choose(DockUser.groupPopup(shown("default")), "AddQMgr");
		DockUser.answer("Enter a name for the new broker profile", "draft");
		BrokerProfileDialog dialog = TestSupport.waitForWindow(BrokerProfileDialog.class, d -> true);
		TestSupport.press(dialog, "Save");
		// Saving with no host brings a message and keeps the dialog open.
		DockUser.dismiss("Please enter the host name", "OK");
		DockUser.connection(dialog, "127.0.0.1", broker.port, 4);
		DockUser.tab(dialog, "Credentials");
		List<JTextField> credentials = DockUser.fields(dialog, UserCredentialsPanel.class);
		// A 33-character password is refused as too long.
		DockUser.edt(() -> credentials.get(1).setText("x".repeat(33)));
		TestSupport.press(dialog, "Save");
		DockUser.dismiss("The password is too long", "OK");
		assertTrue(DockUser.edt(dialog::isShowing));
		TestSupport.press(dialog, "Cancel");
		// Also waits until the main window is enabled again, so the next test does not start while
		// the window does not yet take input.
		TestSupport.waitFor(() -> !dialog.isShowing() && frame.isEnabled(), "the dialog to close and the window to take input");
		assertNull(stored("draft"));
	}

	@Test
	void propertiesShowTheStoredCredentialsSslAndLastWillAndSaveTheEdit() throws Exception
	{
		BrokerProfile tls = saveBroker("local", "default");
		// The SSL fields are set straight in the database because the test does not fill in the
		// SSL tab; the refresh rebuilds the dock from that row before Edit opens it.
		tls.sslEnabled = true;
		tls.sslType = 1;
		tls.tlsProtocol = "TLSv1.3";
		tls.caFile = "/tmp/ca.pem";
		tls.trustStorePassword = "storepw";
		DockUser.edt(() -> store().updateBroker(tls));
		refresh();
		DockUser.choose(DockUser.brokerPopup(shown("default")), "Edit");
		BrokerProfileDialog dialog = TestSupport.waitForWindow(BrokerProfileDialog.class, d -> true);
		DockUser.tab(dialog, "SSL/TLS");
		List<JTextField> ssl = DockUser.fields(dialog, SslTlsPanel.class);
		// Field 0 of the SSL panel is the CA file and field 3 the trust store password, by the
		// panel's order.
		assertEquals("/tmp/ca.pem", DockUser.edt(() -> ssl.get(0).getText()));
		assertEquals("storepw", DockUser.edt(() -> ssl.get(3).getText()));
		DockUser.tab(dialog, "Credentials");
		List<JTextField> credentials = DockUser.fields(dialog, UserCredentialsPanel.class);
		assertEquals("alice", DockUser.edt(() -> credentials.get(0).getText()));
		assertEquals("secret", DockUser.edt(() -> credentials.get(1).getText()));
		DockUser.edt(() -> credentials.get(0).setText("bob"));
		DockUser.tab(dialog, "Last Will");
		List<JTextField> will = DockUser.fields(dialog, LastWillPanel.class);
		assertEquals("mmes/will", DockUser.edt(() -> will.get(0).getText()));
		assertEquals("gone", DockUser.edt(() -> will.get(1).getText()));
		DockUser.connection(dialog, "localhost", broker.port + 1, 5);
		TestSupport.press(dialog, "Save");

		TestSupport.waitFor(() -> !dialog.isShowing(), "the profile dialog to close");
		BrokerProfile p = stored("local");
		assertEquals("localhost", p.host);
		assertEquals(broker.port + 1, p.port);
		assertEquals(5, p.mqttVersion);
		assertEquals("bob", p.userId);
		// The password was not touched in the dialog, so it must come back unchanged.
		assertEquals("secret", p.password);
		assertEquals("mmes/will", p.willTopic);
		assertEquals("gone", p.willMessage);
		assertTrue(p.sslEnabled);
		assertEquals(1, p.sslType);
		assertEquals("TLSv1.3", p.tlsProtocol);
		assertEquals("/tmp/ca.pem", p.caFile);
		assertEquals("storepw", p.trustStorePassword);
		// The trust store password, like the broker password, must not appear as plain text in its
		// column.
		assertFalse(DockUser.edt(() -> column("local", "TrustedCertStorePwd")).contains("storepw"));
		assertEquals(List.of("local"), DockUser.brokers(shown("default")));
	}

	@Test
	void propertiesListEachTimeZoneOnce() throws Exception
	{
		BrokerProfile zoned = saveBroker("local", "default");
		zoned.timeZoneId = "Europe/Paris";
		DockUser.edt(() -> store().updateBroker(zoned));
		refresh();
		DockUser.choose(DockUser.brokerPopup(shown("default")), "Edit");
		BrokerProfileDialog dialog = TestSupport.waitForWindow(BrokerProfileDialog.class, d -> true);
		List<String> zones = DockUser.edt(() -> {
			// The time zone list is found as the only combo box with more than 100 items.
			JComboBox<?> box = TestSupport.find(dialog, JComboBox.class, b -> b.getItemCount() > 100);
			return java.util.stream.IntStream.range(0, box.getItemCount()).mapToObj(i -> String.valueOf(box.getItemAt(i))).collect(java.util.stream.Collectors.toList());
		});
		// The count of distinct entries equals the size only when no zone is listed twice.
		assertEquals(zones.stream().distinct().count(), zones.size());
		TestSupport.press(dialog, "Cancel");
		TestSupport.waitFor(() -> !dialog.isShowing(), "the profile dialog to close");
	}

	/** The Test button for MQTT 3.1.1 (4, Paho v3) and 5 (Paho v5), against mosquitto and a port where none listens. */
	@ParameterizedTest
	@CsvSource({ "4, true", "5, true", "4, false", "5, false" })
	void testButtonConnectsToTheBrokerOrSaysItCannot(int version, boolean listening) throws Exception
	{
		saveBroker("local", "default");
		refresh();
		int port = broker.port;
		if (!listening)
		{
			// Binding port 0 gets a free port from the system; the socket is closed at once, so
			// that port is expected to have no listener.
			try (java.net.ServerSocket s = new java.net.ServerSocket(0))
			{
				port = s.getLocalPort();
			}
		}
		DockUser.choose(DockUser.brokerPopup(shown("default")), "Edit");
		BrokerProfileDialog dialog = TestSupport.waitForWindow(BrokerProfileDialog.class, d -> true);
		DockUser.connection(dialog, "127.0.0.1", port, version);
		TestSupport.press(dialog, "Test");
		// The expected message depends on whether the port has a listener.
		DockUser.dismiss(listening ? "Successfully connected to the MQTT broker" : "Cannot connect to the MQTT broker", "OK");
		// Closes any other box left open by the connection attempt before Cancel is pressed.
		TestSupport.closeMessageBoxes();
		TestSupport.press(dialog, "Cancel");
		TestSupport.waitFor(() -> !dialog.isShowing(), "the profile dialog to close");
		// The port entered for the Test was never saved, so the stored port is unchanged after
		// Cancel.
		assertEquals(broker.port, stored("local").port);
	}

	@Test
	void refreshShowsWhatTheDatabaseHolds() throws Exception
	{
		DockUser.edt(() -> store().renameGroup("default", "lab"));
		saveBroker("local", "lab");
		refresh();
		// After the rename the dock shows the single group under its new name, with the broker
		// saved into it.
		assertEquals(List.of("lab"), DockUser.titles(dock()));
		assertEquals(List.of("local"), DockUser.brokers(shown("lab")));
	}

	@Test
	void renameBrokerTakesItsRecentTopicsAlongAndRefusesBadNames() throws Exception
	{
		DockUser.edt(() -> store().insertGroup("other"));
		saveBroker("local", "default");
		saveBroker("taken", "other");
		// A recent topic is stored under "local" to check that a rename carries it to the new
		// name.
		new RecentHistory("local").setRecentTopics(new ConnectionEntry[] { new ConnectionEntry("a/b", "127.0.0.1", broker.port, 1, false) });
		refresh();
		// "taken" sits in another group, so a name is refused even when it exists only outside
		// this group.
		String[][] refused = { { " ", "Please specify" }, { "a;b", "NO semi-colons" }, { "taken", "already exists" } };
		for (String[] c : refused)
		{
			DockUser.choose(DockUser.brokerPopup(shown("default")), "Rename");
			DockUser.answer("Enter the new name for the broker profile", c[0]);
			DockUser.dismiss(c[1], "OK");
		}
		assertEquals("local", stored("local").name);

		DockUser.choose(DockUser.brokerPopup(shown("default")), "Rename");
		DockUser.answer("Enter the new name for the broker profile", "remote");
		DockUser.until(() -> stored("remote") != null, "the renamed broker");
		assertNull(stored("local"));
		assertEquals("a/b", new RecentHistory("remote").getRecentTopics()[0].getName());
		// The first entry under the old name exists but is no longer "a/b", so the history was
		// moved and not copied.
		assertNotEquals("a/b", new RecentHistory("local").getRecentTopics()[0].getName());
		assertEquals(List.of("remote"), DockUser.brokers(shown("default")));
	}

	@Test
	void moveBrokerToAnotherGroup() throws Exception
	{
		DockUser.edt(() -> store().insertGroup("second"));
		saveBroker("local", "default");
		refresh();
		FoldPanel group = shown("default");
		JPopupMenu popup = DockUser.brokerPopup(group);
		// Unlicensed, the dock shows one group, so "Move To" offers none; the job starts behind that.
		assertNull(DockUser.item(popup, "second"));
		DockUser.edt(() -> popup.setVisible(false));
		BrokerListPopupHandler handler = DockUser.handler(group);
		// The broker selected by the right-click is the one handed to the move job.
		BrokerProfile profile = DockUser.edt(() -> (BrokerProfile) ((GroupList) group.getContent()).getSelectedValue());
		// The listener is called directly, with the target group name as action command, since the
		// popup offers no other group.
		DockUser.edt(() -> new MoveToGroupListener(handler, group, profile).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "second")));
		assertEquals("second", groupOf("local"));
		// The shown group's list is empty without any refresh.
		assertEquals(List.of(), DockUser.brokers(group));
	}

	@Test
	void deleteBrokerAsksFirstAndClearsItsRecentTopics() throws Exception
	{
		saveBroker("local", "default");
		new RecentHistory("local").setRecentTopics(new ConnectionEntry[] { new ConnectionEntry("a/b", "127.0.0.1", broker.port, 1, false) });
		refresh();
		DockUser.choose(DockUser.brokerPopup(shown("default")), "Delete");
		// Answering No must leave the profile in place.
		DockUser.dismiss("Are you sure", "No");
		assertEquals("local", stored("local").name);

		DockUser.choose(DockUser.brokerPopup(shown("default")), "Delete");
		DockUser.dismiss("Are you sure", "Yes");
		DockUser.until(() -> stored("local") == null, "the broker to go");
		// After the delete, the first entry of the old name's history is no longer "a/b".
		assertNotEquals("a/b", new RecentHistory("local").getRecentTopics()[0].getName());
		assertEquals(List.of(), DockUser.brokers(shown("default")));
	}

	@Test
	void selectBrokerIsRememberedAsLastUsed() throws Exception
	{
		DockUser.edt(() -> store().renameGroup("default", "lab"));
		saveBroker("local", "lab");
		refresh();
		FoldPanel group = shown("lab");
		// A left click on the title and then on the list selects the broker, which the settings
		// then record with its group title.
		DockUser.click(group.getTitleBar(), false);
		DockUser.click(group.getContent(), false);
		assertEquals("local", new ClientSettings().getLastAccessedBrokerProfile());
		assertEquals("lab", new ClientSettings().getLastAccessedFoldPanel());
		refresh();
		// After a refresh the list selects the remembered broker again.
		assertEquals("local", String.valueOf(DockUser.edt(() -> ((GroupList) shown("lab").getContent()).getSelectedValue())));
	}

	@Test
	void addBrokerToAnEmptyGroupFromItsPopupOnly() throws Exception
	{
		DockUser.choose(DockUser.groupPopup(shown("default")), "AddQMgr");
		DockUser.answer("Enter a name for the new broker profile", "added");
		// The profile opened from the group popup is saved with MQTT 3.1.1 and must land in the
		// group whose popup was used.
		saveNewProfileOnMosquitto();
		assertEquals("default", groupOf("added"));
		assertEquals(4, stored("added").mqttVersion);
		DockUser.until(() -> DockUser.brokers(shown("default")).equals(List.of("added")), "the broker in the dock");
		// Unlicensed, a group that holds a broker offers no second one.
		JPopupMenu popup = DockUser.groupPopup(shown("default"));
		// The group's Add item is present but disabled once the group holds a broker.
		assertFalse(DockUser.edt(() -> DockUser.item(popup, "AddQMgr").isEnabled()));
		DockUser.edt(() -> popup.setVisible(false));
	}

	@Test
	void rightClickOnTheBrokerListOfAnEmptyGroupShowsNoPopup() throws Exception
	{
		JPopupMenu popup = DockUser.brokerPopup(shown("default"));
		// A right click on an empty broker list must not show the popup.
		assertFalse(DockUser.edt(popup::isVisible));
	}

	@Test
	void renameGroupRefusesEmptySemicolonAndTakenNames() throws Exception
	{
		DockUser.edt(() -> store().insertGroup("other"));
		refresh();
		// Same three refusals as for new names; "other" is taken only in the database, since the
		// dock does not show it.
		String[][] refused = { { " ", "Please specify a new name for the group" }, { "a;b", "NO semi-colons" }, { "other", "already exists" } };
		for (String[] c : refused)
		{
			DockUser.choose(DockUser.groupPopup(shown("default")), "RenameGroup");
			DockUser.answer("Enter the new name for the group", c[0]);
			DockUser.dismiss(c[1], "OK");
		}
		assertTrue(groups().contains("default"));

		DockUser.choose(DockUser.groupPopup(shown("default")), "RenameGroup");
		DockUser.answer("Enter the new name for the group", "lab");
		DockUser.until(() -> DockUser.titles(dock()).equals(List.of("lab")), "the renamed group");
		assertTrue(groups().containsAll(List.of("lab", "other")));
		// The rename keeps the other group and removes the old name.
		assertFalse(groups().contains("default"));
	}

	@Test
	void deleteGroupMovesItsBrokersToTheDefaultGroup() throws Exception
	{
		DockUser.edt(() -> {
			// "default" is deleted and added again after "alpha", and the dock is then expected to
			// show "alpha" alone.
			store().deleteGroup("default");
			store().insertGroup("alpha");
			store().insertGroup("default");
		});
		saveBroker("local", "alpha");
		refresh();
		assertEquals(List.of("alpha"), DockUser.titles(dock()));
		DockUser.choose(DockUser.groupPopup(shown("alpha")), "DeleteGroup");
		DockUser.dismiss("Are you sure", "Yes");
		DockUser.until(() -> DockUser.titles(dock()).equals(List.of("default")), "the default group in the dock");
		assertEquals(List.of("default"), groups());
		// Deleting "alpha" moves its broker into "default", which the dock then shows.
		assertEquals("default", groupOf("local"));
		assertEquals(List.of("local"), DockUser.brokers(shown("default")));
	}

	@Test
	void deleteGroupOfTheDefaultGroupOnlyWhenEmpty() throws Exception
	{
		saveBroker("local", "default");
		refresh();
		JPopupMenu popup = DockUser.groupPopup(shown("default"));
		// The Delete item of "default" is disabled while the group holds a broker.
		assertFalse(DockUser.edt(() -> DockUser.item(popup, "DeleteGroup").isEnabled()));
		DockUser.edt(() -> popup.setVisible(false));

		DockUser.edt(() -> store().deleteBroker(stored("local")));
		refresh();
		DockUser.choose(DockUser.groupPopup(shown("default")), "DeleteGroup");
		DockUser.dismiss("Are you sure", "Yes");
		DockUser.until(() -> DockUser.titles(dock()).isEmpty(), "an empty dock");
		// Once empty, "default" can be deleted, which leaves the database with no group until the
		// next test adds it again.
		assertEquals(List.of(), groups());
	}

	@Test
	void addGroupBehindTheDisabledMenuStoresItAndTheDockStillShowsOne() throws Exception
	{
		// The menu item is disabled, so the job is started by calling actionPerformed with its
		// command.
		assertFalse(TestSupport.menuItem(frame, "AddGroup").isEnabled());
		String[][] refused = { { " ", "Please specify a name for the new group" }, { "a;b", "NO semi-colons" }, { "default", "already exists" } };
		for (String[] c : refused)
		{
			DockUser.edt(() -> frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "AddGroup")));
			DockUser.answer("Enter a name for the new group", c[0]);
			DockUser.dismiss(c[1], "OK");
		}
		assertEquals(List.of("default"), groups());

		BrokerGroupPanel before = dock();
		DockUser.edt(() -> frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "AddGroup")));
		DockUser.answer("Enter a name for the new group", "lab");
		DockUser.until(() -> dock() != before, "the rebuilt dock");
		assertTrue(groups().containsAll(List.of("default", "lab")));
		// The new group is stored, yet the rebuilt dock still shows one group.
		assertEquals(1, DockUser.titles(dock()).size());
	}

	@Test
	void pickerDialogAddsBrokerAndGroupAndRefillsRecentTopicsOnSelection() throws Exception
	{
		new RecentHistory("local").setRecentTopics(new ConnectionEntry[] { new ConnectionEntry("a/b", "127.0.0.1", broker.port, 1, false) });
		TestSupport.click(TestSupport.menuItem(frame, "OpenTopic"));
		OpenTopicDialog picker = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
		// The editable combo box is the topic list, which starts empty because no broker is
		// selected.
		JComboBox<?> topics = DockUser.edt(() -> TestSupport.find(picker, JComboBox.class, JComboBox::isEditable));
		assertEquals(0, DockUser.edt(topics::getItemCount));
		assertFalse(DockUser.edt(() -> item(picker, "AddGroup").isEnabled()));
		assertTrue(DockUser.edt(() -> item(picker, "AddQMgr").isEnabled()));

		addLocalBrokerThroughPicker(picker);

		// The last-used entries are cleared right before the click, so the assertions show that
		// the click set them.
		new ClientSettings().clearLastAccessed();
		DockUser.click(DockUser.group(picker, "default").getContent(), false);
		assertEquals("local", new ClientSettings().getLastAccessedBrokerProfile());
		// Selecting the broker refills the topic list from its recent history.
		assertEquals("a/b", String.valueOf(DockUser.edt(() -> topics.getItemAt(0))));

		DockUser.edt(() -> picker.actionPerformed(new ActionEvent(picker, ActionEvent.ACTION_PERFORMED, "AddGroup")));
		DockUser.answer("Enter a name for the new group", "lab");
		DockUser.until(() -> groups().contains("lab"), "the new group");
		// A WINDOW_CLOSING event closes the picker as the system's close button would.
		DockUser.edt(() -> picker.dispatchEvent(new WindowEvent(picker, WindowEvent.WINDOW_CLOSING)));
		TestSupport.waitFor(() -> !picker.isShowing() && frame.isEnabled(), "the picker to close");
	}

	/** The tools' broker pickers, built as the tool windows build them, with the main window as their frame. */
	static JDialog picker(String name) throws Exception
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
		switch (name)
		{
			case "TopicSelectDialog":
				return new TopicSelectDialog(store(), bundle, frame, null);
			case "TopicMaskDialog":
				return new TopicMaskDialog(bundle, frame, null);
			case "BrokerTopicMaskDialog":
				return new BrokerTopicMaskDialog(false, bundle, frame, null);
			case "BrokerStatusDialog":
				return new BrokerStatusDialog(bundle, frame, null);
			default:
				// Any other name builds the brokerdialog OpenTopicDialog, which is not the
				// dialogs2 one that the File menu opens.
				return new com.calvovia.mmes.brokerdialog.OpenTopicDialog("a/b", store(), bundle, frame, null);
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "TopicSelectDialog", "TopicMaskDialog", "BrokerTopicMaskDialog", "BrokerStatusDialog", "OpenTopicDialog" })
	void toolPickersAddBrokerAndGroupAndRefreshTheirDock(String name) throws Exception
	{
		JDialog picker = DockUser.edt(() -> picker(name));
		// The picker is built on the event thread but shown through invokeLater, so the test
		// thread is not held if showing it blocks.
		javax.swing.SwingUtilities.invokeLater(() -> picker.setVisible(true));
		TestSupport.waitFor(picker::isShowing, "the picker");
		assertFalse(DockUser.edt(() -> item(picker, "AddGroup").isEnabled()));
		addLocalBrokerThroughPicker(picker);

		// The picker is cast to ActionListener and given the command, because its Add Group item
		// is disabled.
		DockUser.edt(() -> ((java.awt.event.ActionListener) picker).actionPerformed(new ActionEvent(picker, ActionEvent.ACTION_PERFORMED, "AddGroup")));
		DockUser.answer("Enter a name for the new group", "lab");
		DockUser.until(() -> groups().contains("lab"), "the new group");

		DockUser.edt(() -> store().renameGroup("default", "renamed"));
		// The group is renamed in the database only, so the picker's own Refresh item must rebuild
		// the picker's dock to show the new title.
		TestSupport.click(item(picker, "RebuildBrkrDock"));
		DockUser.until(() -> DockUser.brokers(DockUser.group(picker, "renamed")).equals(List.of("local")), "the picker's refreshed dock");
		DockUser.edt(() -> picker.dispatchEvent(new WindowEvent(picker, WindowEvent.WINDOW_CLOSING)));
		TestSupport.waitFor(() -> !picker.isShowing() && frame.isEnabled(), "the picker to close");
	}

	/** In the profile dialog of a new broker: 127.0.0.1, mosquitto's port and MQTT 3.1.1 entered, then saved. */
	static void saveNewProfileOnMosquitto() throws Exception
	{
		BrokerProfileDialog dialog = TestSupport.waitForWindow(BrokerProfileDialog.class, d -> true);
		DockUser.connection(dialog, "127.0.0.1", broker.port, 4);
		TestSupport.press(dialog, "Save");
		TestSupport.waitFor(() -> !dialog.isShowing(), "the profile dialog to close");
	}

	/** The picker's Add Broker: the default group chosen, the name "local", the profile saved into that group. */
	static void addLocalBrokerThroughPicker(JDialog picker) throws Exception
	{
		TestSupport.click(item(picker, "AddQMgr"));
		TestSupport.press(TestSupport.waitForOptionPane("Select the group"), "OK");
		DockUser.answer("Enter a name for the new broker profile", "local");
		saveNewProfileOnMosquitto();
		assertEquals("default", groupOf("local"));
	}

	static JMenuItem item(JDialog picker, String actionCommand) throws Exception
	{
		// Searches only the picker's menu bar, which is where the pickers keep these items.
		return DockUser.edt(() -> TestSupport.find(picker.getJMenuBar(), JMenuItem.class, i -> actionCommand.equals(i.getActionCommand())));
	}

	/** A column of the broker's row as the database file holds it. */
	static String column(String broker, String column) throws Exception
	{
		// The column name is put into the SQL text, while the broker name is bound as a parameter.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + store().getDatabasePath());
				PreparedStatement s = c.prepareStatement("select " + column + " from Brokers where BrkrProfileName=?"))
		{
			s.setString(1, broker);
			try (ResultSet rs = s.executeQuery())
			{
				rs.next();
				return rs.getString(1);
			}
		}
	}
}
