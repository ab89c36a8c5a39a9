/*
 * Drives the running program's topic view through its message commands and checks, with separate
 * Paho clients, what the broker receives and keeps retained. start() runs once and builds shared
 * static state: a fresh environment, a broker, a database whose local profile points at it, a
 * listener that records the title of each dialog that opens, and the main window. Each test calls
 * open() to set the profile's version and subscribe a view, fills it with publish or
 * publishToView, and drives menu items and dialogs through the helpers. It then observes the
 * broker through a Recorder opened before the command, or through retained(). Each test uses its
 * own topic per MQTT version, which keeps one test's recorded and retained messages apart from
 * another's.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.core.db.SqliteDatabase;
import com.calvovia.common.gui.viewers.HexEditorPanel;
import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.ui.viewers.structured.CsvPanel;
import com.calvovia.common.ui.viewers.structured.TablePanel;
import com.calvovia.common.ui.viewers.structured.TreeView;
import com.calvovia.common.util.column.FieldDescriptor;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.dialogs.LoginDialog;
import com.calvovia.mmes.dialogs2.ForwardMessageDialog;
import com.calvovia.mmes.dialogs2.InsertMessageDialog;
import com.calvovia.mmes.editor.PlainTextPanel;
import com.calvovia.mmes.editor.WrapTextPanel;
import com.calvovia.mmes.hexedit.HexEditDialog;
import com.calvovia.mmes.hexedit.MessageEditDialog;
import com.calvovia.mmes.hexedit.XmlEditorDialog;
import com.calvovia.mmes.messageheader.MessageHeaderPanel;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The message jobs of a topic view (Message menu, toolbar, popup), run from the program's start
 * against mosquitto, with the profile on MQTT 3.1.1 (Paho v3, code 4) and MQTT 5 (Paho v5, code 5).
 */
class MessageJobsTest
{
	/**
	 * Shared by every test; set once in start() and never replaced.
	 */
	static TestSupport.Broker broker;
	static BrokerDatabase database;
	static MainWindow frame;
	/**
	 * Written by the AWT listener on the event thread while test threads read and clear it, hence
	 * the copy-on-write list.
	 */
	static final List<String> openedDialogs = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws Exception
	{
		// The order matters: the environment and exit guard come first, and the broker must run
		// before the profile can name its port.
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		database = TestSupport.createDatabaseWithLocalProfile(broker.port);
		// Registered before the program starts so that every later dialog is seen; titles stay in
		// the list after their dialogs close, so a short-lived progress box can still be checked.
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog)
			{
				// A dialog without a title is recorded as the text "null", because String.valueOf
				// turns a null reference into that text.
				openedDialogs.add(String.valueOf(((JDialog) e.getSource()).getTitle()));
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		frame = TestSupport.startProgramAndDismissTrial();
	}

	@AfterAll
	static void stop()
	{
		// Only the broker is closed here; the main window is left as it is.
		broker.close();
	}

	/**
	 * Sets the profile's MQTT version, opens the topic, waits until the view's status shows its
	 * subscription and the given number of (retained) rows.
	 */
	static MessagePanel open(int version, String topic, int rows) throws Exception
	{
		// The version is stored before the topic is opened, so the new view's connection uses it.
		TestSupport.setLocalProfileVersion(database, version);
		MessagePanel panel = TestSupport.openTopic(frame, topic);
		// Retained rows can only arrive once the subscription is active, so this wait comes before
		// the row count.
		TestSupport.waitFor(() -> topic.equals(panel.connectionStatus.getTopic()), "the subscription to " + topic);
		// The count must match exactly, so a stray retained message left on the topic makes the
		// wait fail.
		TestSupport.waitFor(() -> panel.getTable().getRowCount() == rows, rows + " rows in " + topic);
		return panel;
	}

	/** Publishes the texts (QoS 1, not retained) and waits until the view shows them. */
	static void publishToView(MessagePanel panel, String topic, String... texts) throws Exception
	{
		// The baseline is read on the event thread before publishing; the wait then needs exactly
		// that many rows plus one per text, for example 0 rows plus 3 texts gives 3.
		int rows = TestSupport.onEdt(() -> panel.getTable().getRowCount());
		publish(topic, false, texts);
		TestSupport.waitFor(() -> panel.getTable().getRowCount() == rows + texts.length, "the new rows in " + topic);
	}

	static MqttClient client() throws Exception
	{
		// Each call makes a new client with a generated id and in-memory persistence, so helpers
		// never share a session.
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + broker.port, MqttClient.generateClientId(), new MemoryPersistence());
		client.connect();
		return client;
	}

	/**
	 * Opens a short-lived client, sends every text at QoS 1 with the given retained flag, then
	 * disconnects and closes it.
	 */
	static void publish(String topic, boolean retained, String... texts) throws Exception
	{
		MqttClient client = client();
		for (String text : texts)
		{
			client.publish(topic, text.getBytes(StandardCharsets.UTF_8), 1, retained);
		}
		client.disconnect();
		client.close();
	}

	/** What reaches the broker on a topic filter, seen by a subscriber at QoS 2. */
	static final class Recorder implements AutoCloseable
	{
		/**
		 * Both lists are filled from Paho's callback thread in arrival order, and index i of one
		 * matches index i of the other.
		 */
		final List<String> topics = new CopyOnWriteArrayList<>();
		final List<MqttMessage> messages = new CopyOnWriteArrayList<>();
		final MqttClient client;

		Recorder(String filter) throws Exception
		{
			client = client();
			// Subscribing at QoS 2 means a message arrives with the QoS it was published at,
			// because the broker delivers at the lower of the two; this is what lets the tests
			// assert QoS 1 or 2.
			client.subscribe(filter, 2, (t, m) -> {
				topics.add(t);
				messages.add(m);
			});
		}

		/**
		 * Waits for at least count messages, then returns all of them, so any extra arrivals make
		 * an exact list comparison fail.
		 */
		List<String> texts(int count) throws Exception
		{
			TestSupport.waitFor(() -> messages.size() >= count, count + " messages on the broker");
			List<String> texts = new ArrayList<>();
			for (MqttMessage m : messages)
			{
				texts.add(new String(m.getPayload(), StandardCharsets.UTF_8));
			}
			return texts;
		}

		@Override
		public void close() throws Exception
		{
			client.disconnect();
			client.close();
		}
	}

	/** The retained messages the broker holds for the topic filter. */
	static List<String> retained(String filter) throws Exception
	{
		// A new subscription receives the retained messages for the filter with the retained flag
		// set, while live publishes arrive without it; that flag is how they are told apart.
		try (Recorder r = new Recorder(filter))
		{
			// There is no signal that every retained message has arrived, so a fixed 700 ms is
			// allowed before reading.
			Thread.sleep(700);
			List<String> texts = new ArrayList<>();
			for (MqttMessage m : r.messages)
			{
				if (m.isRetained())
				{
					texts.add(new String(m.getPayload(), StandardCharsets.UTF_8));
				}
			}
			return texts;
		}
	}

	/**
	 * Polls until the broker holds nothing retained for the filter, giving up after 20 seconds;
	 * each round already waits 700 ms inside retained(), so the loop needs no sleep of its own.
	 */
	static void waitForNoRetained(String filter) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!retained(filter).isEmpty())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("retained messages left on " + filter);
			}
		}
	}

	static void command(String actionCommand) throws Exception
	{
		// Finds the main window's menu item by its action command and clicks it.
		TestSupport.click(TestSupport.menuItem(frame, actionCommand));
	}

	static void selectAll(MessagePanel panel) throws Exception
	{
		TestSupport.onEdt(() -> panel.getTable().selectAll());
	}

	/**
	 * Selects the row whose text matches. Each match replaces the selection, so with duplicates
	 * the last matching row is left selected, and with no match the selection is unchanged.
	 */
	static void selectRow(MessagePanel panel, String text) throws Exception
	{
		TestSupport.onEdt(() -> {
			for (int row = 0; row < panel.getTable().getRowCount(); row++)
			{
				if (text.equals(panel.tableModel.getMessageText(row)))
				{
					panel.getTable().setRowSelectionInterval(row, row);
				}
			}
		});
	}

	/**
	 * Selects every row once the table has its columns, and runs the menu command in the same
	 * event, so that no refresh of the view clears the selection in between.
	 */
	static void commandOnAll(MessagePanel panel, String actionCommand) throws Exception
	{
		// The item is looked up off the event thread; the wait for columns ensures selectAll has
		// rows to work on.
		JMenuItem item = TestSupport.menuItem(frame, actionCommand);
		TestSupport.waitFor(() -> panel.getTable().getColumnCount() > 0, "the columns of the view");
		TestSupport.onEdt(() -> {
			panel.getTable().selectAll();
			item.doClick();
		});
	}

	/** The texts of the view's rows; call it on the event thread. */
	static List<String> rows(MessagePanel panel)
	{
		// Reads the text of each row index from the table model.
		List<String> texts = new ArrayList<>();
		for (int row = 0; row < panel.getTable().getRowCount(); row++)
		{
			texts.add(panel.tableModel.getMessageText(row));
		}
		return texts;
	}

	/** Clicks the item of a dialog's menu bar with this action command. */
	static void dialogCommand(JDialog dialog, String actionCommand) throws Exception
	{
		// Searches only the dialog's menu bar; the wait covers items that are enabled only after
		// the dialog finishes loading.
		JMenuItem item = TestSupport.onEdt(() -> TestSupport.find(dialog.getJMenuBar(), JMenuItem.class,
				i -> actionCommand.equals(i.getActionCommand())));
		TestSupport.waitFor(item::isEnabled, actionCommand + " enabled");
		TestSupport.click(item);
	}

	/** Answers a question box whose text contains the words. */
	static void answer(String text, String button) throws Exception
	{
		// Waits for the option pane whose message contains the text, then presses the named
		// button.
		TestSupport.press(TestSupport.waitForOptionPane(text), button);
	}

	/** Fills the text fields of the form box with this title, in order, and presses OK. */
	static void fillForm(String title, String... values) throws Exception
	{
		// Matches the dialog's title exactly, so "Edit Attribute" and "Add Attribute" boxes are
		// never confused.
		Window box = TestSupport.waitForWindow(JDialog.class, d -> title.equals(d.getTitle()));
		TestSupport.onEdt(() -> {
			List<JTextField> fields = new ArrayList<>();
			// ArrayList.add returns true, so the predicate is always false: no field counts as a
			// match, and each text field the search visits is collected in visiting order.
			TestSupport.find(box, JTextField.class, f -> !fields.add(f));
			// Values go to the first fields in order; extra fields keep their text, and more
			// values than fields throws on the event thread.
			for (int i = 0; i < values.length; i++)
			{
				fields.get(i).setText(values[i]);
			}
		});
		TestSupport.press(box, "OK");
	}

	/** The shown, editable text area of an editor dialog; call it on the event thread. */
	static JTextArea editorText(Window dialog)
	{
		// Returns a text area that is both showing and editable; the dialog can hold several text
		// areas, one per viewer.
		return TestSupport.find(dialog, JTextArea.class, a -> a.isShowing() && a.isEditable());
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void insertPublishesANewMessageWithTheChosenQosAndRetainedFlag(int version) throws Exception
	{
		String topic = "insert/v" + version;
		// The file's content identifies the version, so the two parameter runs cannot be confused.
		Path file = Files.createTempFile("insert", ".txt");
		Files.writeString(file, "inserted " + version);
		MessagePanel panel = open(version, topic, 0);
		// The recorder subscribes before the command, so it receives the insert as a live publish.
		try (Recorder recorder = new Recorder(topic))
		{
			command("InsertMsg");
			InsertMessageDialog dialog = TestSupport.waitForWindow(InsertMessageDialog.class, d -> true);
			dialogCommand(dialog, "LoadFile");
			choose(file);
			TestSupport.waitFor(() -> ("inserted " + version).equals(editorText(dialog).getText()), "the loaded file");
			// Reaches into the header panel's combo boxes by position. The assertions below show
			// the effect: index 2 of the second box gives QoS 2, and index 0 of the third gives a
			// retained publish.
			TestSupport.onEdt(() -> {
				MessageHeaderPanel header = TestSupport.find(dialog, MessageHeaderPanel.class, h -> true);
				List<JComboBox<?>> combos = new ArrayList<>();
				TestSupport.find(header, JComboBox.class, c -> !combos.add(c));
				combos.get(1).setSelectedIndex(2);
				combos.get(2).setSelectedIndex(0);
			});
			dialogCommand(dialog, "SaveQ");

			assertEquals(List.of("inserted " + version), recorder.texts(1));
			// QoS 2 is visible here only because the recorder subscribes at QoS 2.
			assertEquals(2, recorder.messages.get(0).getQos());
		}
		// Read after the recorder is closed: a fresh subscription gets the text back flagged as
		// retained.
		assertEquals(List.of("inserted " + version), retained(topic));
		TestSupport.waitFor(() -> panel.getTable().getRowCount() == 1, "the inserted row in the view");
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void editPublishesTheEditedCopy(int version) throws Exception
	{
		String topic = "edit/v" + version;
		MessagePanel panel = open(version, topic, 0);
		publishToView(panel, topic, "original " + version);
		// The recorder starts after the original is published and that message is not retained, so
		// it sees only the edited copy.
		try (Recorder recorder = new Recorder(topic))
		{
			selectRow(panel, "original " + version);
			command("EditMsg");
			MessageEditDialog dialog = TestSupport.waitForWindow(MessageEditDialog.class, d -> true);
			TestSupport.onEdt(() -> {
				assertEquals("original " + version, editorText(dialog).getText());
				editorText(dialog).setText("edited " + version);
			});
			dialogCommand(dialog, "SaveQ");

			assertEquals(List.of("edited " + version), recorder.texts(1));
			// The copy keeps the original's QoS 1, which publishToView used.
			assertEquals(1, recorder.messages.get(0).getQos());
		}
		TestSupport.waitFor(() -> rows(panel).contains("edited " + version), "the edited copy in the view");
		// Editing publishes a new message and leaves the original row in place.
		assertTrue(TestSupport.onEdt(() -> rows(panel)).contains("original " + version));
	}

	@Test
	void editPublishesNonAsciiTextAsItIs() throws Exception
	{
		String topic = "edit/utf8";
		MessagePanel panel = open(4, topic, 0);
		publishToView(panel, topic, "original");
		try (Recorder recorder = new Recorder(topic))
		{
			// The view holds one row, so selecting all selects exactly that message.
			commandOnAll(panel, "EditMsg");
			MessageEditDialog dialog = TestSupport.waitForWindow(MessageEditDialog.class, d -> true);
			TestSupport.onEdt(() -> editorText(dialog).setText("édité € 4"));
			dialogCommand(dialog, "SaveQ");

			// The recorder decodes the payload as UTF-8, so equality shows the accented letters
			// and the euro sign were sent as UTF-8 bytes.
			assertEquals(List.of("édité € 4"), recorder.texts(1));
		}
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void xmlEditAddsEditsAndDeletesElementsAndAttributesThenPublishes(int version) throws Exception
	{
		String topic = "xml/v" + version;
		MessagePanel panel = open(version, topic, 0);
		// The named DTD is not there; the editor opens the message without fetching it.
		String document = "<!DOCTYPE order SYSTEM \"absent.dtd\"><order><item>old</item><gone/></order>";
		publishToView(panel, topic, document);
		try (Recorder recorder = new Recorder(topic))
		{
			selectRow(panel, document);
			command("EditXmlMsg");
			XmlEditorDialog dialog = TestSupport.waitForWindow(XmlEditorDialog.class, d -> true);
			// The first tree and first table in the dialog are taken as the element tree and the
			// attribute table.
			JTree tree = TestSupport.onEdt(() -> TestSupport.find(dialog, JTree.class, t -> true));
			JTable attributes = TestSupport.onEdt(() -> TestSupport.find(dialog, JTable.class, t -> true));

			// Row 0 is the root element order.
			TestSupport.onEdt(() -> tree.setSelectionRow(0));
			dialogCommand(dialog, "AddElement");
			// The form's two fields take the element name and its text.
			fillForm("Add Element", "note", "new");
			// The root is selected again so the attribute goes on order, whatever the add left
			// selected.
			TestSupport.onEdt(() -> tree.setSelectionRow(0));
			dialogCommand(dialog, "AddAttribute");
			fillForm("Add Attribute", "id", "7");
			// Row 0 of the attribute table is the id just added, now changed from 7 to 8.
			TestSupport.onEdt(() -> attributes.setRowSelectionInterval(0, 0));
			dialogCommand(dialog, "EditAttribute");
			fillForm("Edit Attribute", "id", "8");

			// Rows are order, item, gone and note, so row 1 is item and row 2 is gone.
			TestSupport.onEdt(() -> tree.setSelectionRow(1));
			dialogCommand(dialog, "EditElement");
			fillForm("Edit Element", "item", "changed");
			TestSupport.onEdt(() -> tree.setSelectionRow(2));
			dialogCommand(dialog, "DeleteElement");
			answer("gone", "Yes");
			// After the delete, three rows remain: order, item and note.
			TestSupport.waitFor(() -> tree.getRowCount() == 3, "the element deleted");
			dialogCommand(dialog, "SaveQ");

			// Whitespace between tags is removed and the ends trimmed, so the editor's indentation
			// does not matter; the expected text has no DOCTYPE or XML declaration.
			String xml = recorder.texts(1).get(0).replaceAll(">\\s+<", "><").trim();
			assertEquals("<order id=\"8\"><item>changed</item><note>new</note></order>", xml);
		}
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void hexEditPublishesTheChangedBytes(int version) throws Exception
	{
		String topic = "hex/v" + version;
		MessagePanel panel = open(version, topic, 0);
		publishToView(panel, topic, "ABC");
		try (Recorder recorder = new Recorder(topic))
		{
			selectRow(panel, "ABC");
			command("EditHexMsg");
			HexEditDialog dialog = TestSupport.waitForWindow(HexEditDialog.class, d -> true);
			TestSupport.onEdt(() -> {
				JTable bytes = TestSupport.find(dialog, JTable.class, t -> true);
				// Column 1 holds the first byte in hex; 41 is the ASCII code of A.
				assertEquals("41", bytes.getValueAt(0, 1));
				// 5A is Z in ASCII, so the payload ABC becomes ZBC.
				bytes.setValueAt("5A", 0, 1);
			});
			dialogCommand(dialog, "SaveQ");

			assertEquals(List.of("ZBC"), recorder.texts(1));
		}
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void copyFillsBothClipboardsAndPastePublishesTheCopies(int version) throws Exception
	{
		String topic = "copy/v" + version;
		MessagePanel panel = open(version, topic, 0);
		publishToView(panel, topic, "one", "two");
		selectAll(panel);
		command("CopyMsg");
		// The program's own list is filled separately from the system clipboard and may lag it.
		TestSupport.waitFor(() -> !frame.isClipboardEmpty(), "the copied list");
		assertEquals(2, frame.getClipboardList().size());
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// The system clipboard holds the texts joined with no separator, in either row order.
		assertTrue(text.equals("onetwo") || text.equals("twoone"), text);

		try (Recorder recorder = new Recorder(topic))
		{
			// Paste publishes the copied messages to the view's topic at their QoS 1.
			command("PasteMsg");
			List<String> pasted = recorder.texts(2);
			assertTrue(pasted.containsAll(List.of("one", "two")), pasted.toString());
			assertEquals(1, recorder.messages.get(0).getQos());
		}
		// Four rows: the two originals plus the two pasted copies.
		TestSupport.waitFor(() -> panel.getTable().getRowCount() == 4, "the pasted rows in the view");
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void cutRemovesTheRowsCopiesThemAndClearsTheRetainedOnConfirmation(int version) throws Exception
	{
		String topic = "cut/v" + version;
		// Retained messages on two subtopics are published before the view opens, so the wildcard
		// subscription shows both as rows.
		publish(topic + "/a", true, "kept a");
		publish(topic + "/b", true, "kept b");
		MessagePanel panel = open(version, topic + "/#", 2);
		selectAll(panel);
		command("CutMsg");
		// Two questions follow: one confirms the removal, the other clears the retained messages
		// on the broker.
		answer("Are you sure", "Yes");
		answer("retained", "Yes");

		TestSupport.waitFor(() -> panel.getTable().getRowCount() == 0, "the rows removed");
		// Cut also copies both rows into the program's list.
		assertEquals(2, frame.getClipboardList().size());
		waitForNoRetained(topic + "/#");
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void duplicatePublishesTheSelectionAgainWithItsQos(int version) throws Exception
	{
		String topic = "dup/v" + version;
		// Three QoS 1 messages get message ids 1 to 3 in the view: the copies must keep QoS 1.
		MessagePanel panel = open(version, topic, 0);
		publishToView(panel, topic, "m1", "m2", "m3");
		try (Recorder recorder = new Recorder(topic))
		{
			selectAll(panel);
			// Cleared just before the command so only dialogs opened by this job count.
			openedDialogs.clear();
			command("DuplicateMsg");
			List<String> copies = recorder.texts(3);
			assertTrue(copies.containsAll(List.of("m1", "m2", "m3")), copies.toString());
			for (MqttMessage m : recorder.messages)
			{
				assertEquals(1, m.getQos());
			}
		}
		// The progress dialog may already be closed; its title stays recorded from when it opened.
		assertTrue(openedDialogs.contains("Duplicating messages"), openedDialogs.toString());
		TestSupport.waitFor(() -> panel.getTable().getRowCount() == 6, "the copies in the view");
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void cancellingTheLoginOfADuplicateClosesItsProgressAndReleasesTheView(int version) throws Exception
	{
		String topic = "dup/login/v" + version;
		MessagePanel panel = open(version, topic, 0);
		publishToView(panel, topic, "d1");
		// The view's profile now prompts for the password, and none is stored.
		panel.profile.promptForPassword = true;
		openedDialogs.clear();
		commandOnAll(panel, "DuplicateMsg");
		TestSupport.press(TestSupport.waitForWindow(LoginDialog.class, d -> true), "Cancel");

		// Waits until the view has no running job and no progress dialog is showing; both must
		// hold together.
		TestSupport.waitFor(() -> panel.actionThread == null && Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing()
				&& w instanceof JDialog && "Duplicating messages".equals(((JDialog) w).getTitle())), "the progress closed and the view released");
		assertTrue(openedDialogs.contains("Duplicating messages"), openedDialogs.toString());
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void forwardPublishesTheSelectionToAnotherTopicWithProgress(int version) throws Exception
	{
		String topic = "fwd/v" + version;
		MessagePanel panel = open(version, topic, 0);
		publishToView(panel, topic, "f1", "f2", "f3");
		// Subscribed only to the target topic, so nothing published back to the view's topic is
		// recorded.
		try (Recorder recorder = new Recorder("elsewhere/v" + version))
		{
			selectAll(panel);
			openedDialogs.clear();
			command("ForwardMsg");
			ForwardMessageDialog dialog = TestSupport.waitForWindow(ForwardMessageDialog.class, d -> true);
			TestSupport.onEdt(() -> dialog.setTopicName("elsewhere/v" + version));
			TestSupport.press(dialog, "OK");
			// A confirmation question follows the forward dialog's OK.
			answer("forward", "Yes");

			List<String> forwarded = recorder.texts(3);
			assertTrue(forwarded.containsAll(List.of("f1", "f2", "f3")), forwarded.toString());
			// Every forwarded message arrived on the one target topic.
			assertEquals(List.of("elsewhere/v" + version), recorder.topics.stream().distinct().toList());
			for (MqttMessage m : recorder.messages)
			{
				assertEquals(1, m.getQos());
			}
		}
		assertTrue(openedDialogs.contains("Forwarding messages"), openedDialogs.toString());
		// Forwarding sends to a topic the view does not subscribe, so its row count stays at 3.
		assertEquals(3, panel.getTable().getRowCount());
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void deleteRemovesTheRowsAndClearsTheRetainedOnConfirmation(int version) throws Exception
	{
		String topic = "del/v" + version;
		// One retained row plus one live row: the delete must handle both, and the retained one
		// must leave the broker.
		publish(topic + "/a", true, "old a");
		MessagePanel panel = open(version, topic + "/#", 1);
		publishToView(panel, topic + "/b", "live b");
		selectAll(panel);
		command("DeleteMsg");
		answer("Are you sure", "Yes");
		answer("retained", "Yes");

		TestSupport.waitFor(() -> panel.getTable().getRowCount() == 0, "the rows removed");
		waitForNoRetained(topic + "/#");
	}

	@Test
	void messageJobsWarnWithoutASelectionAndEditingTakesOneMessage() throws Exception
	{
		String topic = "rules/select";
		MessagePanel panel = open(4, topic, 0);
		publishToView(panel, topic, "r1", "r2");
		// The system clipboard starts at a known text, so a command that wrongly copies would
		// change it.
		TestSupport.onEdt(() -> frame.copyToClipboard(null, "before"));

		TestSupport.onEdt(() -> panel.getTable().clearSelection());
		command("CopyMsg");
		answer("Please select the messages to cut or copy first.", "OK");
		command("DeleteMsg");
		answer("Please select the messages to delete first.", "OK");
		command("EditMsg");
		answer("Please select a message first.", "OK");
		// The clipboard still holds "before", so the copy without a selection wrote nothing.
		assertEquals("before", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		selectAll(panel);
		// Both rows are selected, which the hex editor refuses.
		command("EditHexMsg");
		answer("This action works on one message at a time.", "OK");
		// The rows are all still present after the warnings.
		assertEquals(2, TestSupport.onEdt(() -> panel.getTable().getRowCount()));
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void pastePublishesPlainTextCopiedInAnotherProgram(int version) throws Exception
	{
		String topic = "paste/v" + version;
		MessagePanel panel = open(version, topic, 0);
		publishToView(panel, topic, "own");
		selectAll(panel);
		command("CopyMsg");
		TestSupport.waitFor(() -> !frame.isClipboardEmpty(), "the copied list");
		// Another program takes the clipboard: the program's own list no longer applies.
		TestSupport.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("from elsewhere"), null));
		// Waits until the program reports its own list empty after losing the clipboard.
		TestSupport.waitFor(frame::isClipboardEmpty, "the own list dropped");

		try (Recorder recorder = new Recorder(topic))
		{
			command("PasteMsg");
			// With no own list, paste publishes the clipboard's plain text.
			assertEquals(List.of("from elsewhere"), recorder.texts(1));
		}
	}

	@Test
	void answeringNoKeepsTheRowsOrTheRetainedMessagesOnTheBroker() throws Exception
	{
		String topic = "rules/no";
		publish(topic + "/a", true, "stays a");
		publish(topic + "/b", true, "stays b");
		// Version 5 here; the retained rows arrive through the wildcard.
		MessagePanel panel = open(5, topic + "/#", 2);

		selectAll(panel);
		command("DeleteMsg");
		answer("Are you sure", "No");
		// Answering No gives nothing to wait for, so a fixed pause lets any wrong removal show
		// before counting.
		Thread.sleep(500);
		assertEquals(2, TestSupport.onEdt(() -> panel.getTable().getRowCount()));

		selectRow(panel, "stays a");
		command("CutMsg");
		answer("Are you sure", "Yes");
		// The row leaves the view but the broker keeps its retained message.
		answer("retained", "No");
		TestSupport.waitFor(() -> rows(panel).equals(List.of("stays b")), "the cut row removed");
		// The cut row's text alone reaches the system clipboard.
		assertEquals("stays a", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		selectAll(panel);
		command("DeleteMsg");
		answer("Are you sure", "Yes");
		answer("retained", "No");
		TestSupport.waitFor(() -> panel.getTable().getRowCount() == 0, "the deleted row removed");
		List<String> kept = retained(topic + "/#");
		// Both retained messages remain, including the one cut earlier.
		assertTrue(kept.containsAll(List.of("stays a", "stays b")), kept.toString());
	}

	@Test
	void doubleClickOnARowOpensTheMessageEditor() throws Exception
	{
		String topic = "rules/doubleclick";
		MessagePanel panel = open(4, topic, 0);
		publishToView(panel, topic, "clicked");
		TestSupport.onEdt(() -> {
			JTable table = panel.getTable();
			Rectangle cell = table.getCellRect(0, 0, true);
			// Two MOUSE_CLICKED events at a point inside cell (0, 0), with click counts 1 and 2;
			// the second carries the count a double-click handler checks.
			for (int count = 1; count <= 2; count++)
			{
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
						cell.x + 2, cell.y + 2, count, false, MouseEvent.BUTTON1));
			}
		});
		MessageEditDialog dialog = TestSupport.waitForWindow(MessageEditDialog.class, d -> true);
		assertEquals("clicked", TestSupport.onEdt(() -> editorText(dialog).getText()));
		dialogCommand(dialog, "CloseCmd");
		// The wait also needs the main window enabled again once the editor has closed.
		TestSupport.waitFor(() -> !dialog.isShowing() && frame.isEnabled(), "the editor closed");
	}

	/** Clicks the viewer button of the message editor and returns the component it shows. */
	static <T extends Component> T view(MessageEditDialog dialog, String viewer, Class<T> type) throws Exception
	{
		// The viewer's toggle button is found by its action command.
		AbstractButton button = TestSupport.onEdt(() -> TestSupport.find(dialog, JToggleButton.class, b -> viewer.equals(b.getActionCommand())));
		TestSupport.click(button);
		// Waits until a showing component of the type exists, then looks it up again on the event
		// thread to return it.
		TestSupport.waitFor(() -> TestSupport.find(dialog, type, Component::isShowing) != null, "the " + viewer);
		return TestSupport.onEdt(() -> TestSupport.find(dialog, type, Component::isShowing));
	}

	@Test
	void messageEditorShowsEveryViewerAndAppliesAMatchingUserFormat() throws Exception
	{
		// Saves a user format straight into the settings database: ';' separates fields, '\n' ends
		// records, the columns are Item and Qty, and it applies to topics matching rules/view*.
		SqliteDatabase formats = new SqliteDatabase(TestSupport.settingsDirectory().toString());
		formats.open();
		formats.saveCsvFormat(new DelimitedFormat(null, "orders", "rules/view*", false, (byte) ';', (byte) '\n', (byte) 0),
				List.of(new FieldDescriptor("Item"), new FieldDescriptor("Qty")));
		formats.close();

		// This topic matches the saved pattern, so the CSV viewer uses the saved format.
		String topic = "rules/viewers";
		MessagePanel panel = open(4, topic, 0);
		// The named DTD is not there; the viewer shows the message without fetching it.
		String document = "<!DOCTYPE a SYSTEM \"absent.dtd\"><a><b>1</b></a>";
		publishToView(panel, topic, document, "{\"k\":\"pen;3\"}");

		selectRow(panel, document);
		command("EditMsg");
		MessageEditDialog xml = TestSupport.waitForWindow(MessageEditDialog.class, d -> true);
		TreeView tree = view(xml, "XMLViewer", TreeView.class);
		assertEquals("<a>", TestSupport.onEdt(() -> TestSupport.find(tree, JTree.class, t -> true).getModel().getRoot().toString()));
		dialogCommand(xml, "FormatXML");
		// Formatting indents the child element by two spaces.
		TestSupport.waitFor(() -> "<a>\n  <b>1</b>\n</a>".equals(editorText(xml).getText()), "the formatted XML");
		dialogCommand(xml, "CloseCmd");
		TestSupport.waitFor(() -> !xml.isShowing(), "the editor closed");

		selectRow(panel, "{\"k\":\"pen;3\"}");
		command("EditMsg");
		MessageEditDialog dialog = TestSupport.waitForWindow(MessageEditDialog.class, d -> true);
		PlainTextPanel json = view(dialog, "JSONViewer", PlainTextPanel.class);
		// Whitespace runs are reduced to one space, so only the formatter's spacing after the
		// colon is compared.
		assertEquals("{\"k\": \"pen;3\"}", TestSupport.onEdt(() -> json.getEditor().getTextArea().getText()).replaceAll("\\s+", " "));
		CsvPanel csv = view(dialog, "CSVViewer", CsvPanel.class);
		TestSupport.onEdt(() -> {
			JTable table = TestSupport.find(csv, JTable.class, t -> true);
			assertEquals("Item", table.getColumnName(0));
			// Split on ';', the JSON text gives {"k":"pen and 3"}, so column 1 holds 3"}.
			assertEquals("3\"}", table.getValueAt(0, 1));
		});
		view(dialog, "FIXViewer", CsvPanel.class);
		view(dialog, "FixedWidthViewer", TablePanel.class);
		HexEditorPanel hex = view(dialog, "HEXEDIT", HexEditorPanel.class);
		// The hex viewer's bytes decode back to the unchanged message.
		assertEquals("{\"k\":\"pen;3\"}", new String(TestSupport.onEdt(() -> hex.getBytes()), StandardCharsets.UTF_8));
		view(dialog, "String", WrapTextPanel.class);
		assertEquals("{\"k\":\"pen;3\"}", TestSupport.onEdt(() -> editorText(dialog).getText()));
		// The String viewer starts wrapped; the Wrap command turns wrapping off.
		assertTrue(TestSupport.onEdt(() -> editorText(dialog).getLineWrap()));
		dialogCommand(dialog, "Wrap");
		TestSupport.waitFor(() -> !editorText(dialog).getLineWrap(), "plain (unwrapped) text");
		dialogCommand(dialog, "CloseCmd");
	}

	@Test
	void messageEditorReplacesSavesAndLoadsFilesAndPublishesTheLoadedText() throws Exception
	{
		Path saved = Files.createTempFile("saved", ".txt");
		Path loaded = Files.createTempFile("loaded", ".txt");
		Files.writeString(loaded, "from the file");
		String topic = "rules/files";
		MessagePanel panel = open(5, topic, 0);
		publishToView(panel, topic, "alpha beta ALPHA");
		selectRow(panel, "alpha beta ALPHA");
		command("EditMsg");
		MessageEditDialog dialog = TestSupport.waitForWindow(MessageEditDialog.class, d -> true);

		dialogCommand(dialog, "Replace");
		// The form takes the search text and its replacement; both alpha and ALPHA become gamma,
		// so the match ignores case.
		fillForm("Replace", "alpha", "gamma");
		TestSupport.waitFor(() -> "gamma beta gamma".equals(editorText(dialog).getText()), "every match replaced");
		dialogCommand(dialog, "Find");
		fillForm("Find", "beta");
		TestSupport.waitFor(() -> "beta".equals(editorText(dialog).getSelectedText()), "the match selected");

		dialogCommand(dialog, "SaveFile");
		choose(saved);
		// The temp file starts empty, so a nonzero length shows the save happened.
		TestSupport.waitFor(() -> saved.toFile().length() > 0, "the saved file");
		assertEquals("gamma beta gamma", Files.readString(saved));
		dialogCommand(dialog, "LoadFile");
		choose(loaded);
		TestSupport.waitFor(() -> "from the file".equals(editorText(dialog).getText()), "the loaded file");

		try (Recorder recorder = new Recorder(topic))
		{
			// Publishes the text now in the editor, which is the loaded file's content.
			dialogCommand(dialog, "SaveQ");
			assertEquals(List.of("from the file"), recorder.texts(1));
		}
	}

	/** Picks the file in the file chooser that is showing. */
	static void choose(Path file) throws Exception
	{
		// Waits for any dialog that contains a file chooser; setting the file and approving on the
		// event thread closes it with the approve choice.
		Window window = TestSupport.waitForWindow(JDialog.class, d -> TestSupport.find(d, JFileChooser.class, c -> true) != null);
		TestSupport.onEdt(() -> {
			JFileChooser chooser = TestSupport.find(window, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
	}
}
