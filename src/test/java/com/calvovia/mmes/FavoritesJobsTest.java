/*
 * Tests the Favorites menu against a broker the test starts and a database holding one profile
 * named local. The cases are adding the open topic, opening a favourite from the menu for profile
 * versions 4 and 5, and the organize dialog's move, delete, save, unsaved-change prompt and open.
 * setFavorites writes the list straight to the database and rebuilds the menu, so each test starts
 * from a known list whatever ran before. storedFavorites reads the result back from the database
 * and menuLabels from the menu.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.broker2.TopicMenuItem;
import com.calvovia.mmes.dialogs.OrganizeFavoritesDialog;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Favorites > Add to Favorites, Favorites > Organize Favorites... (reorder, delete, open,
 * save and the menu rebuilt) and a topic opened from the Favorites menu (v3 and v5).
 */
class FavoritesJobsTest
{
	static TestSupport.Broker broker;
	static BrokerDatabase database;
	static MainWindow frame;
	/**
	 * The id of the local profile, looked up once; every stored favourite must carry it.
	 */
	static int brokerId;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		database = TestSupport.createDatabaseWithLocalProfile(broker.port);
		brokerId = database.getBrokerByName("local").id;
		frame = TestSupport.startProgramAndDismissTrial();
	}

	@AfterAll
	static void stop()
	{
		broker.close();
	}

	static void publishRetained(String topic, String text) throws Exception
	{
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + broker.port, MqttClient.generateClientId(), new MemoryPersistence());
		client.connect();
		// The message is sent at QoS 1 with the retained flag set, so the broker still delivers it
		// when the favourite's topic is subscribed later; that delivery is the one row the test
		// waits for.
		client.publish(topic, text.getBytes(StandardCharsets.UTF_8), 1, true);
		client.disconnect();
		client.close();
	}

	static List<String> storedFavorites()
	{
		List<String> topics = new ArrayList<>();
		for (ConnectionEntry favorite : database.getFavorites())
		{
			// Each favourite must belong to the local profile by both id and name; the returned
			// topics keep the database's order.
			assertEquals(brokerId, favorite.getBrokerId());
			assertEquals("local", favorite.getBrokerName());
			topics.add(favorite.getName());
		}
		return topics;
	}

	static List<String> menuLabels() throws Exception
	{
		return TestSupport.onEdt(() -> {
			List<String> labels = new ArrayList<>();
			for (Component c : frame.favoritesMenu.getMenuComponents())
			{
				// Only TopicMenuItem entries are kept, so the menu's other components do not
				// appear in the list.
				if (c instanceof TopicMenuItem)
				{
					labels.add(((TopicMenuItem) c).getText());
				}
			}
			return labels;
		});
	}

	static TopicMenuItem menuFavorite(String topic) throws Exception
	{
		// Labels read "topic @ broker", and matching on the topic followed by " @" keeps fav/one
		// from matching an entry such as fav/one2.
		return TestSupport.onEdt(() -> TestSupport.find(frame.favoritesMenu, TopicMenuItem.class, i -> i.getText().startsWith(topic + " @")));
	}

	static void setFavorites(String... topics) throws Exception
	{
		ConnectionEntry[] favorites = Arrays.stream(topics).map(t -> new ConnectionEntry(t, "local", brokerId, 0, false)).toArray(ConnectionEntry[]::new);
		// The whole stored list is replaced; with no topics the list becomes empty.
		database.replaceFavorites(favorites);
		// the menu as the organize dialog's save leaves it
		TestSupport.onEdt(() -> new WindowMenuAction(frame).actionPerformed(null));
	}

	/** A left click on the row, as a user selects it. */
	static void clickRow(JTable table, int row) throws Exception
	{
		TestSupport.onEdt(() -> {
			// The events target column 1 of the row, five pixels inside the cell, and are
			// dispatched as press, release and click in that order.
			java.awt.Rectangle cell = table.getCellRect(row, 1, true);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			{
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
						cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	@Test
	void addFavoriteStoresTheOpenTopicAndAddsItsMenuItem() throws Exception
	{
		// Starting from an empty list makes the added favourite the only one, so the count of 1
		// and the single label can be checked exactly.
		setFavorites();
		TestSupport.openTopic(frame, "fav/added");
		TestSupport.click(TestSupport.menuItem(frame, "AddFavorite"));

		TestSupport.waitFor(() -> database.getFavorites().length == 1, "the favorite stored");
		assertEquals(List.of("fav/added"), storedFavorites());
		assertEquals(List.of("fav/added @ local"), menuLabels());
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void favoriteFromTheMenuOpensItsTopic(int version) throws Exception
	{
		TestSupport.setLocalProfileVersion(database, version);
		String topic = "fav/v" + version;
		// The retained message is published before the favourite exists, and opening the favourite
		// must deliver it as the view's only row.
		publishRetained(topic, "kept " + version);
		setFavorites(topic);

		MessagePanel before = TestSupport.onEdt(() -> frame.currentMessagePanel);
		TestSupport.click(menuFavorite(topic));
		// Waiting for a new panel as well as one row keeps a row count from the previous panel
		// from satisfying the wait.
		TestSupport.waitFor(() -> frame.currentMessagePanel != before && frame.currentMessagePanel.getTable().getRowCount() == 1, "the favorite's message");
		assertEquals(topic, frame.currentMessagePanel.getTopicInfo().getName());
		assertEquals(version, frame.currentMessagePanel.getProfile().mqttVersion);
	}

	@Test
	void organizeFavoritesReordersDeletesSavesAndRebuildsTheMenu() throws Exception
	{
		setFavorites("fav/one", "fav/two", "fav/three");
		TestSupport.click(TestSupport.menuItem(frame, "OrganizeFavorites"));
		OrganizeFavoritesDialog dialog = TestSupport.waitForWindow(OrganizeFavoritesDialog.class, d -> true);
		JTable table = TestSupport.onEdt(() -> TestSupport.find(dialog, JTable.class, t -> true));

		// Rows start as [one, two, three]; moving row 2 up gives [one, three, two] with the
		// selection on row 1.
		clickRow(table, 2);
		TestSupport.press(dialog, "Move Up");
		TestSupport.waitFor(() -> table.getSelectedRow() == 1, "fav/three moved up");
		// Selecting row 0 and deleting leaves [three, two], which Save stores in that order and
		// the rebuilt menu lists.
		clickRow(table, 0);
		TestSupport.press(dialog, "Delete");
		TestSupport.waitFor(() -> table.getRowCount() == 2, "fav/one deleted");
		TestSupport.press(dialog, "Save");
		TestSupport.waitFor(() -> storedFavorites().equals(List.of("fav/three", "fav/two")), "the favorites saved");
		TestSupport.press(dialog, "Close");
		TestSupport.waitFor(() -> !dialog.isShowing(), "the dialog closed");

		assertEquals(List.of("fav/three @ local", "fav/two @ local"), menuLabels());
		MessagePanel before = TestSupport.onEdt(() -> frame.currentMessagePanel);
		TestSupport.click(menuFavorite("fav/two"));
		// Opening an item of the rebuilt menu shows that the items were made anew from the saved
		// list.
		TestSupport.waitFor(() -> frame.currentMessagePanel != before, "the rebuilt item's topic opened");
		assertEquals("fav/two", frame.currentMessagePanel.getTopicInfo().getName());
	}

	@Test
	void organizeFavoritesAsksToSaveAnEditMadeAfterASave() throws Exception
	{
		setFavorites("fav/one", "fav/two", "fav/three");
		TestSupport.click(TestSupport.menuItem(frame, "OrganizeFavorites"));
		OrganizeFavoritesDialog dialog = TestSupport.waitForWindow(OrganizeFavoritesDialog.class, d -> true);
		JTable table = TestSupport.onEdt(() -> TestSupport.find(dialog, JTable.class, t -> true));

		clickRow(table, 2);
		TestSupport.press(dialog, "Move Up");
		TestSupport.waitFor(() -> table.getSelectedRow() == 1, "fav/three moved up");
		// After Move Up and Save the store holds [one, three, two], and the selection stays on
		// fav/three at row 1.
		TestSupport.press(dialog, "Save");
		TestSupport.waitFor(() -> storedFavorites().equals(List.of("fav/one", "fav/three", "fav/two")), "the favorites saved");
		// The second Move Up gives [three, one, two] without a save, so Close raises the not-saved
		// prompt; answering Yes stores that order.
		TestSupport.press(dialog, "Move Up");
		TestSupport.waitFor(() -> table.getSelectedRow() == 0, "fav/three moved up again");
		TestSupport.press(dialog, "Close");
		TestSupport.press(TestSupport.waitForOptionPane("not saved"), "Yes");

		TestSupport.waitFor(() -> !dialog.isShowing(), "the dialog closed");
		assertEquals(List.of("fav/three", "fav/one", "fav/two"), storedFavorites());
	}

	@Test
	void organizeFavoritesOpensTheSelectedFavorite() throws Exception
	{
		setFavorites("fav/one", "fav/two");
		TestSupport.click(TestSupport.menuItem(frame, "OrganizeFavorites"));
		OrganizeFavoritesDialog dialog = TestSupport.waitForWindow(OrganizeFavoritesDialog.class, d -> true);
		JTable table = TestSupport.onEdt(() -> TestSupport.find(dialog, JTable.class, t -> true));
		MessagePanel before = TestSupport.onEdt(() -> frame.currentMessagePanel);

		// Row 1 is fav/two; Open both closes the dialog and opens the topic on the local profile.
		clickRow(table, 1);
		TestSupport.press(dialog, "Open");
		TestSupport.waitFor(() -> frame.currentMessagePanel != before && !dialog.isShowing(), "the favorite opened");
		assertEquals("fav/two", frame.currentMessagePanel.getTopicInfo().getName());
		assertEquals("local", frame.currentMessagePanel.getProfile().name);
	}
}
