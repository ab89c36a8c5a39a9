/*
 * Builds a fresh database with its schema upgraded, adds a group "other" and one broker in each
 * group, then starts the program once with a topic open. The three tests share this window. Before
 * each test, the discovered topics of both brokers are reset, so every test starts from three
 * topics for "local" and one for "second". The tests drive the topics dialog from the Topic menu
 * or the dock popup, then read the result straight from the database and check that only the
 * chosen broker's list changed.
 */
package com.calvovia.mmes.dialogs2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.brokergroup.GroupList;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Topic > Organize Discovered Topics... (and the same from the broker dock's popup):
 * the broker's discovered topics listed, a topic added and one deleted, saved to the broker
 * database; and the unsaved-changes question on Close.
 */
class DiscoveredTopicsJobsTest
{
	/**
	 * Opened once and kept open for the whole class; the tests reset and read it while the running
	 * program also writes to it.
	 */
	static BrokerDatabase database;
	static MainWindow frame;
	/**
	 * Database ids of the two brokers, set in start and used to reset and read their stored
	 * topics.
	 */
	static int local;
	static int other;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		database = new BrokerDatabase();
		database.createDatabase();
		database.upgradeSchema();
		database.openDatabase();
		database.insertGroup("other");
		local = addBroker("local", "default");
		other = addBroker("second", "other");
		frame = TestSupport.startProgramAndDismissTrial();
		TestSupport.openTopic(frame, "any/topic");
	}

	/**
	 * The profile is inserted through the helper, and the id the database assigned is then found
	 * by looking the profile up by name.
	 */
	static int addBroker(String name, String group)
	{
		TestSupport.insertBrokerProfile(database, name, 1, 4, group);
		return database.getBrokerByName(name).id;
	}

	@BeforeEach
	void storedTopics()
	{
		// Replacing with an empty array clears each list first, so topics added or kept by an
		// earlier test cannot carry over.
		database.replaceDiscoveredTopics(local, new String[0]);
		database.replaceDiscoveredTopics(other, new String[0]);
		// Inserted out of alphabetical order: the dialog lists them sorted (a, b, c), while the
		// database keeps this order until a save, which the No case of the close test depends on.
		database.addDiscoveredTopics(local, new String[] { "b/two", "c/three", "a/one" });
		database.addDiscoveredTopics(other, new String[] { "x/kept" });
	}

	static List<String> stored(int brokerId)
	{
		// The mask "*" is expected to return the broker's whole list, in the order the database
		// holds it.
		return Arrays.asList(database.getDiscoveredTopics(brokerId, "*"));
	}

	static List<Object> rows(TopicsDialog dialog) throws Exception
	{
		// The first column is read row by row on the event thread, because the table is a Swing
		// component.
		return TestSupport.onEdt(() -> {
			Object[] rows = new Object[dialog.topicTable.getRowCount()];
			for (int i = 0; i < rows.length; i++)
			{
				rows[i] = dialog.topicTable.getValueAt(i, 0);
			}
			return Arrays.asList(rows);
		});
	}

	static void selectRow(TopicsDialog dialog, String topic) throws Exception
	{
		TestSupport.onEdt(() -> {
			for (int i = 0; i < dialog.topicTable.getRowCount(); i++)
			{
				// changeSelection with both flags false replaces the selection. If several rows
				// matched, only the last would stay selected; if none matches, the selection is
				// left as it was.
				if (topic.equals(dialog.topicTable.getValueAt(i, 0)))
				{
					dialog.topicTable.changeSelection(i, 0, false, false);
				}
			}
		});
	}

	static TopicsDialog showingDialog() throws Exception
	{
		return TestSupport.waitForWindow(TopicsDialog.class, d -> true);
	}

	@Test
	void organizeFromTheTopicMenuAddsDeletesAndSaves() throws Exception
	{
		TestSupport.click(TestSupport.menuItem(frame, "OrganizeDiscoveredTopics"));
		TopicsDialog dialog = showingDialog();
		assertEquals(List.of("a/one", "b/two", "c/three"), rows(dialog));

		TestSupport.press(dialog, "Add");
		Window input = TestSupport.waitForOptionPane("Enter the topic string to add");
		TestSupport.onEdt(() -> TestSupport.find(input, JTextField.class, f -> true).setText("d/four"));
		TestSupport.press(input, "OK");
		// Add and Delete are confirmed by waiting on the row count, not by reading the table at
		// once.
		TestSupport.waitFor(() -> dialog.topicTable.getRowCount() == 4, "the added topic");
		selectRow(dialog, "b/two");
		TestSupport.press(dialog, "Delete");
		TestSupport.waitFor(() -> dialog.topicTable.getRowCount() == 3, "the deleted topic");
		TestSupport.press(dialog, "Save");
		TestSupport.waitFor(() -> !dialog.isShowing(), "the dialog closed");

		// The saved list comes back in the dialog's sorted order, and the other broker's topic is
		// untouched.
		assertEquals(List.of("a/one", "c/three", "d/four"), stored(local));
		assertEquals(List.of("x/kept"), stored(other));
		// The main window must be enabled again after the dialog closes, because the next test
		// clicks its menus.
		TestSupport.waitFor(() -> frame.isEnabled(), "the main window enabled again");
	}

	@Test
	void organizeFromTheBrokerPopupSavesForThatBroker() throws Exception
	{
		// The dock list is the first GroupList with at least one entry. The right click at (10, 5)
		// falls on its first row, which must be broker "local", since the rows checked below are
		// its topics.
		GroupList list = TestSupport.onEdt(() -> TestSupport.find(frame.getContentPane(), GroupList.class, l -> l.getModel().getSize() > 0));
		TestSupport.mouseClick(list, 10, 5, MouseEvent.BUTTON3, 1);
		JMenuItem organize = TestSupport.waitForPopupItem("OrganizeDiscoveredTopics");
		TestSupport.click(organize);
		TopicsDialog dialog = showingDialog();
		assertEquals(List.of("a/one", "b/two", "c/three"), rows(dialog));
		selectRow(dialog, "a/one");
		TestSupport.press(dialog, "Delete");
		TestSupport.waitFor(() -> dialog.topicTable.getRowCount() == 2, "the deleted topic");
		TestSupport.press(dialog, "Save");
		TestSupport.waitFor(() -> !dialog.isShowing(), "the dialog closed");

		assertEquals(List.of("b/two", "c/three"), stored(local));
		assertEquals(List.of("x/kept"), stored(other));
	}

	@ParameterizedTest
	@ValueSource(strings = { "Yes", "No" })
	void closingWithUnsavedChangesAsksToSave(String answer) throws Exception
	{
		TestSupport.click(TestSupport.menuItem(frame, "OrganizeDiscoveredTopics"));
		TopicsDialog dialog = showingDialog();
		selectRow(dialog, "c/three");
		TestSupport.press(dialog, "Delete");
		TestSupport.press(dialog, "Close");
		TestSupport.press(TestSupport.waitForOptionPane("You have not saved your changes"), answer);
		TestSupport.waitFor(() -> !dialog.isShowing(), "the dialog closed");

		// Yes saves the deletion of c/three, leaving a/one and b/two in sorted order. No leaves
		// the rows exactly as storedTopics inserted them: b/two, c/three, a/one.
		List<String> expected = "Yes".equals(answer) ? List.of("a/one", "b/two") : List.of("b/two", "c/three", "a/one");
		assertEquals(expected, stored(local));
		TestSupport.waitFor(() -> frame.isEnabled(), "the main window enabled again");
	}
}
