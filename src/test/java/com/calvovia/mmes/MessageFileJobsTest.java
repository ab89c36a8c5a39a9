/*
 * Tests the jobs that move messages between a topic view and files: backup and restore, import,
 * export, report, print and compare, all started from the main window's menus. A broker and a
 * database with a local profile are set up once; each test sets that profile's MQTT version and
 * opens a topic through Open Topic at QoS 2. Messages come from short-lived Paho clients of the
 * test's own, and topicWith with selectAll prepares the selection that Backup, Export, Report,
 * Print and Compare act on. Results are read from outside the program: the backup file over JDBC,
 * the broker through a Listener subscription, exported files, reports parsed with iText, and PDFs
 * from the print queue.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.dialogs.ReportExportDialog;
import com.calvovia.mmes.dialogs2.BackupDialog;
import com.calvovia.mmes.dialogs2.ExportMessageDialog;
import com.calvovia.mmes.dialogs2.ImportFileDialog;
import com.calvovia.mmes.dialogs2.OpenTopicDialog;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The jobs that move messages between a topic and files: backup and restore, import, export,
 * report, print and compare, run from the main window against a mosquitto the test starts.
 */
class MessageFileJobsTest
{
	static TestSupport.Broker broker;
	static BrokerDatabase database;
	static MainWindow frame;
	/**
	 * The directory freshEnvironment returns; the tests write their files into it.
	 */
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		dir = TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		database = TestSupport.createDatabaseWithLocalProfile(broker.port);
		frame = TestSupport.startProgramAndDismissTrial();
	}

	@AfterAll
	static void stop()
	{
		broker.close();
	}

	/** A Paho v3 client of the test's own, subscribed at QoS 2 to collect what reaches the broker. */
	static final class Listener implements AutoCloseable
	{
		/**
		 * The list is synchronized because Paho's callback thread adds to it while the test thread
		 * reads it.
		 */
		final List<String> payloads = Collections.synchronizedList(new ArrayList<>());
		final MqttClient client;

		Listener(String topic) throws Exception
		{
			client = new MqttClient("tcp://127.0.0.1:" + broker.port, MqttClient.generateClientId(), new MemoryPersistence());
			client.connect();
			// At QoS 2 the broker delivers each message at the QoS it was published with, so
			// "message 1" published at QoS 1 is recorded as "message 1/1".
			client.subscribe(topic, 2, (t, m) -> payloads.add(new String(m.getPayload(), StandardCharsets.UTF_8) + "/" + m.getQos()));
		}

		/** "payload/qos" of each message received, sorted. */
		List<String> received()
		{
			// A copy is sorted, so the comparison does not depend on arrival order.
			List<String> list = new ArrayList<>(payloads);
			Collections.sort(list);
			return list;
		}

		@Override
		public void close() throws Exception
		{
			client.disconnect();
			client.close();
		}
	}

	static void publish(String topic, String text, int qos) throws Exception
	{
		publish(topic, text.getBytes(StandardCharsets.UTF_8), qos);
	}

	static void publish(String topic, byte[] payload, int qos) throws Exception
	{
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + broker.port, MqttClient.generateClientId(), new MemoryPersistence());
		client.connect();
		// The messages are not retained, so only a subscriber already present receives them; the
		// topic's view must be open before publishing.
		client.publish(topic, payload, qos, false);
		client.disconnect();
		client.close();
	}

	/** Sets the profile's MQTT version and opens the topic at QoS 2 through Topic › Open Topic. */
	static MessagePanel openTopic(String topic, int version) throws Exception
	{
		TestSupport.setLocalProfileVersion(database, version);
		MessagePanel before = frame.currentMessagePanel;
		TestSupport.click(TestSupport.menuItem(frame, "OpenTopic"));
		OpenTopicDialog dialog = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
		TestSupport.onEdt(() -> {
			// The first list with entries gets its first row selected, the editable combo takes
			// the topic, and the QoS combo takes index 2.
			TestSupport.find(dialog, JList.class, l -> l.getModel().getSize() > 0).setSelectedIndex(0);
			TestSupport.find(dialog, JComboBox.class, JComboBox::isEditable).setSelectedItem(topic);
			TestSupport.find(dialog, QosComboBox.class, c -> true).setSelectedIndex(2);
		});
		TestSupport.press(dialog, "Open");
		TestSupport.waitFor(() -> frame.currentMessagePanel != null && frame.currentMessagePanel != before, "the view of " + topic);
		MessagePanel panel = frame.currentMessagePanel;
		// The half-second pause follows because callers publish non-retained messages right away,
		// and only a view already subscribed receives them.
		Thread.sleep(500);
		return panel;
	}

	/** Picks the file in the file chooser that the program shows. */
	static void chooseFile(File file) throws Exception
	{
		// The chooser's dialog is recognised by the JFileChooser inside it; approveSelection
		// confirms the file as the Open button would.
		JDialog dialog = TestSupport.waitForWindow(JDialog.class, d -> TestSupport.find(d, JFileChooser.class, c -> true) != null);
		TestSupport.onEdt(() -> {
			JFileChooser chooser = TestSupport.find(dialog, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void backupThenRestoreRepublishesTheMessagesWithTheirQos(int version) throws Exception
	{
		MessagePanel source = openTopic("backup/v" + version, version);
		// Message q is published at QoS q for q = 0, 1, 2, so the backup and the restore can each
		// be checked for every QoS level.
		for (int q = 0; q < 3; q++)
		{
			publish("backup/v" + version, "message " + q, q);
		}
		TestSupport.waitFor(() -> source.getTable().getRowCount() == 3, "three messages in the view");
		selectAll(source);

		File backup = dir.resolve("topic-v" + version + ".mqtsdb").toFile();
		backup(backup.getPath(), "Create a new backup file");
		TestSupport.press(TestSupport.waitForOptionPane("backed up"), "OK");
		// backedUp orders by QoS, giving the three rows in a fixed order.
		assertEquals(List.of("message 0/0", "message 1/1", "message 2/2"), backedUp(backup));

		MessagePanel target = openTopic("restored/v" + version, version);
		// The listener subscribes before Restore, since the restored messages are published once
		// and not retained.
		try (Listener listener = new Listener("restored/v" + version))
		{
			TestSupport.click(TestSupport.menuItem(frame, "Restore"));
			chooseFile(backup);
			TestSupport.waitFor(() -> listener.payloads.size() == 3, "the restored messages on the broker");
			assertEquals(List.of("message 0/0", "message 1/1", "message 2/2"), listener.received());
		}
		TestSupport.waitFor(() -> target.getTable().getRowCount() == 3, "the restored messages in the view");
	}

	/** Backs the selected messages up through Topic › Backup Topic. */
	static BackupDialog backup(String fileName, String handling) throws Exception
	{
		TestSupport.click(TestSupport.menuItem(frame, "Backup"));
		BackupDialog dialog = TestSupport.waitForWindow(BackupDialog.class, d -> true);
		TestSupport.onEdt(() -> TestSupport.find(dialog, JTextField.class, f -> true).setText(fileName));
		select(dialog, handling);
		TestSupport.press(dialog, "Save");
		// The dialog is returned so a caller can check that it stays open after a refused file
		// name.
		return dialog;
	}

	/** "payload/QoS" of each row of a backup file, by QoS. */
	static List<String> backedUp(File backup) throws Exception
	{
		List<String> stored = new ArrayList<>();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + backup);
				ResultSet rs = c.createStatement().executeQuery("SELECT Data, QoS FROM MQTT_MESSAGES ORDER BY QoS, Data"))
		{
			while (rs.next())
			{
				stored.add(new String(rs.getBytes(1), StandardCharsets.UTF_8) + "/" + rs.getInt(2));
			}
		}
		return stored;
	}

	@Test
	void backupAppendsToTheFileOrStartsItAnew() throws Exception
	{
		// topicWith publishes at QoS 1, hence the "/1" suffixes below.
		topicWith("backup/append", 4, "one", "two");
		File backup = dir.resolve("append.mqtsdb").toFile();
		backup(backup.getPath(), "Create a new backup file");
		TestSupport.press(TestSupport.waitForOptionPane("backed up"), "OK");
		// Appending stores the two selected messages a second time, giving four rows; a new backup
		// then leaves only two.
		backup(backup.getPath(), "Append messages to an existing backup file");
		TestSupport.press(TestSupport.waitForOptionPane("backed up"), "OK");
		assertEquals(List.of("one/1", "one/1", "two/1", "two/1"), backedUp(backup));

		backup(backup.getPath(), "Create a new backup file");
		TestSupport.press(TestSupport.waitForOptionPane("backed up"), "OK");
		assertEquals(List.of("one/1", "two/1"), backedUp(backup));

		BackupDialog dialog = backup(dir.resolve("append.db").toString(), "Create a new backup file");
		// A name without the .mqtsdb extension is refused, the dialog stays open and no file is
		// created.
		TestSupport.press(TestSupport.waitForOptionPane("must end with .mqtsdb"), "OK");
		assertTrue(TestSupport.onEdt(dialog::isShowing));
		TestSupport.press(dialog, "Cancel");
		assertFalse(Files.exists(dir.resolve("append.db")));
	}

	@Test
	void backupAcceptsAFileChosenWithTheExtensionInUpperCase() throws Exception
	{
		topicWith("backup/upper", 4, "upper");
		File backup = dir.resolve("UPPER.MQTSDB").toFile();
		TestSupport.click(TestSupport.menuItem(frame, "Backup"));
		BackupDialog dialog = TestSupport.waitForWindow(BackupDialog.class, d -> true);
		TestSupport.press(dialog, "Browse");
		chooseFile(backup);
		// The wait ends once the dialog's field shows the chosen path, so Save runs on the
		// upper-case name.
		TestSupport.waitFor(() -> backup.getPath().equals(TestSupport.find(dialog, JTextField.class, f -> true).getText()), "the chosen file");
		select(dialog, "Create a new backup file");
		TestSupport.press(dialog, "Save");
		TestSupport.press(TestSupport.waitForOptionPane("backed up"), "OK");
		assertEquals(List.of("upper/1"), backedUp(backup));
	}

	@ParameterizedTest
	@CsvSource({ "backup.txt, must end with .mqtsdb", "missing.mqtsdb, File not found" })
	void restoreRefusesAFileThatIsNoBackup(String name, String error) throws Exception
	{
		// backup.txt is always written, so the first row fails only on its extension;
		// missing.mqtsdb is never created, so the second row fails with File not found.
		Files.writeString(dir.resolve("backup.txt"), "not a backup");
		try (Listener listener = new Listener("restore/refused"))
		{
			openTopic("restore/refused", 4);
			TestSupport.click(TestSupport.menuItem(frame, "Restore"));
			chooseFile(dir.resolve(name).toFile());
			TestSupport.press(TestSupport.waitForOptionPane(error), "OK");
			// After the pause the listener must have received nothing, so a refused file publishes
			// no message.
			Thread.sleep(500);
			assertEquals(List.of(), listener.received());
		}
	}

	/** Opens a topic holding the given messages (published in this order) and selects them all. */
	static MessagePanel topicWith(String topic, int version, String... texts) throws Exception
	{
		MessagePanel panel = openTopic(topic, version);
		for (String text : texts)
		{
			publish(topic, text, 1);
		}
		// The count wait ensures every published message is in the view before selectAll selects
		// them.
		TestSupport.waitFor(() -> panel.getTable().getRowCount() == texts.length, "the messages in the view of " + topic);
		selectAll(panel);
		return panel;
	}

	/** Selects every row once the view has settled (a refresh queued by an arriving message clears the selection). */
	static void selectAll(MessagePanel panel) throws Exception
	{
		Thread.sleep(500);
		TestSupport.onEdt(panel::selectAll);
	}

	static void select(java.awt.Window window, String radioText) throws Exception
	{
		JRadioButton radio = TestSupport.onEdt(() -> TestSupport.find(window, JRadioButton.class, b -> radioText.equals(b.getText())));
		// doClick fires the button's action, so the dialog's listeners react as to a user's click.
		TestSupport.onEdt(() -> radio.doClick());
	}

	/** Imports the file into a new view of the topic with the options the callback sets in the import dialog. */
	static void importFile(String topic, int version, Path file, TestSupport.Action options) throws Exception
	{
		openTopic(topic, version);
		TestSupport.click(TestSupport.menuItem(frame, "ImportMsg"));
		// The file chooser comes before the import dialog, so the file is chosen first and the
		// options are set afterwards.
		chooseFile(file.toFile());
		ImportFileDialog dialog = TestSupport.waitForWindow(ImportFileDialog.class, d -> true);
		options.run();
		// The import is started with the SaveQ command from the dialog's first menu.
		TestSupport.click(editorMenuItem(dialog, "SaveQ"));
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void importPublishesEveryLineOfTheFile(int version) throws Exception
	{
		Path file = Files.writeString(dir.resolve("lines-v" + version + ".txt"), "first\nsecond\nthird\n");
		try (Listener listener = new Listener("import/v" + version))
		{
			importFile("import/v" + version, version, file, () -> select(TestSupport.waitForWindow(ImportFileDialog.class, d -> true), "Every line of each file"));
			TestSupport.waitFor(() -> listener.payloads.size() == 3, "three imported messages");
			// The three lines give three messages, each received at QoS 2, and the trailing
			// newline adds no fourth.
			assertEquals(List.of("first/2", "second/2", "third/2"), listener.received());
		}
	}

	@ParameterizedTest
	@CsvSource(delimiter = ';', value = {
		"Each file;     ;       ;a,,b,;a,,b,",
		"Each delimited part of each file;false;,;,a,,b,;a|b",
		"Each delimited part of each file;true ;0x7C;a|b||c;a|b|c" })
	void importSplitsFilesAsTheDialogSays(String option, Boolean hex, String delimiter, String content, String expected) throws Exception
	{
		// Each row gets its own topic from the option's length and the hex flag; "Each file" with
		// an empty hex column gives import/split/9/null.
		String topic = "import/split/" + option.length() + "/" + hex;
		Path file = Files.writeString(Files.createTempFile(dir, "split", ".txt"), content);
		try (Listener listener = new Listener(topic))
		{
			importFile(topic, 4, file, () -> {
				ImportFileDialog dialog = TestSupport.waitForWindow(ImportFileDialog.class, d -> true);
				select(dialog, option);
				// Empty CSV columns arrive as null, so the whole-file row sets no delimiter and
				// "a,,b," is published as one message.
				if (delimiter != null)
				{
					select(dialog, hex ? "Hexadecimal" : "ASCII");
					// The first enabled text field is taken as the delimiter field once the
					// delimiter format is chosen.
					TestSupport.onEdt(() -> TestSupport.find(dialog, JTextField.class, JTextField::isEnabled).setText(delimiter));
				}
			});
			// Splitting on "|" keeps "a,,b," as a single expected part. The comma row expects a
			// and b with the empty parts dropped; the hexadecimal row expects a, b and c.
			List<String> parts = List.of(expected.split("\\|"));
			TestSupport.waitFor(() -> listener.payloads.size() == parts.size(), parts.size() + " imported messages");
			// The short pause after the count is reached lets any extra message arrive before the
			// lists are compared.
			Thread.sleep(300);
			List<String> want = new ArrayList<>();
			parts.forEach(x -> want.add(x + "/2"));
			Collections.sort(want);
			assertEquals(want, listener.received());
		}
	}

	/** Fills and confirms the export dialog for the selected messages. */
	static void export(Path file, String handling, String trailer) throws Exception
	{
		export(file, handling, trailer, "exported messages");
	}

	/** Fills and confirms the export dialog for the selected messages, then answers the result box with the words. */
	static void export(Path file, String handling, String trailer, String result) throws Exception
	{
		TestSupport.click(TestSupport.menuItem(frame, "ExportMsg"));
		ExportMessageDialog dialog = TestSupport.waitForWindow(ExportMessageDialog.class, d -> true);
		// The file field and the trailer field are told apart only by their column counts, 40 and
		// 35.
		TestSupport.onEdt(() -> TestSupport.find(dialog, JTextField.class, f -> f.getColumns() == 40).setText(file.toString()));
		select(dialog, handling);
		TestSupport.onEdt(() -> {
			JCheckBox box = TestSupport.find(dialog, JCheckBox.class, b -> true);
			// The check box is clicked only when its state differs from the one wanted, and a null
			// trailer means unchecked.
			if (box.isSelected() != (trailer != null))
			{
				box.doClick();
			}
			if (trailer != null)
			{
				TestSupport.find(dialog, JTextField.class, f -> f.getColumns() == 35).setText(trailer);
			}
		});
		TestSupport.press(dialog, "Save");
		TestSupport.press(TestSupport.waitForOptionPane(result), "OK");
	}

	@Test
	void exportWritesOneFileOrOneFilePerMessageWithTheTrailer() throws Exception
	{
		topicWith("export/one", 4, "alpha", "beta");
		Path single = dir.resolve("all.txt");
		// The trailer is given as a backslash and n; as the assertion shows, the export writes it
		// as the platform's line separator.
		export(single, "Write all messages to a single file", "--\\n");
		String nl = System.lineSeparator();
		assertEquals("beta--" + nl + "alpha--" + nl, Files.readString(single));

		Path numbered = dir.resolve("each.dat");
		// Separate files take the chosen name with a four-digit number before the extension, here
		// each_0001.dat and each_0002.dat, and the plain name itself is not written.
		export(numbered, "Write each message to a separate file", null);
		assertEquals("beta", Files.readString(dir.resolve("each_0001.dat")));
		assertEquals("alpha", Files.readString(dir.resolve("each_0002.dat")));
		assertFalse(Files.exists(numbered));
	}

	@Test
	void exportToAFileThatCannotBeWrittenReportsThatNoMessageWasProcessed() throws Exception
	{
		topicWith("export/unwritable", 4, "lost");
		// The parent directory does not exist; the program reports that no message was processed
		// and then shows a second box containing handleSaveIO.
		export(dir.resolve("missing/all.txt"), "Write all messages to a single file", null, "No messages were processed.");
		TestSupport.press(TestSupport.waitForOptionPane("handleSaveIO"), "OK");
	}

	/** The text of a report: the PDF's pages as iText reads them, the RTF or HTML file as it is. */
	static String reportText(Path file) throws Exception
	{
		if (!file.toString().endsWith(".pdf"))
		{
			// ISO-8859-1 maps every byte to a character, so an RTF or HTML file reads without
			// decoding errors.
			return Files.readString(file, StandardCharsets.ISO_8859_1);
		}
		PdfReader reader = new PdfReader(file.toString());
		StringBuilder text = new StringBuilder();
		// iText numbers pages from 1, so the loop runs from 1 to the page count inclusive.
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
		{
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		}
		return text.toString();
	}

	@ParameterizedTest
	@CsvSource({
		"PDF,  Raw Data,    true,  Hello report",
		"RTF,  Hex Data,    false, 48656C6C",
		"HTML, EBCDIC Data, true,  C8 C5 D3 D3 D6" })
	void reportWritesTheSelectedMessagesAsTheDialogSays(String format, String body, boolean properties, String expected) throws Exception
	{
		MessagePanel panel = openTopic("report/" + format, 4);
		publish("report/" + format, "Hello report", 1);
		// The second message is encoded with the Cp037 code page, which the EBCDIC Data row reads.
		publish("report/" + format, "HELLO".getBytes("Cp037"), 1);
		TestSupport.waitFor(() -> panel.getTable().getRowCount() == 2, "two messages in the view");
		selectAll(panel);

		Path file = dir.resolve("report." + format.toLowerCase());
		TestSupport.click(TestSupport.menuItem(frame, "Report"));
		ReportExportDialog dialog = TestSupport.waitForWindow(ReportExportDialog.class, d -> true);
		select(dialog, format);
		select(dialog, body);
		TestSupport.onEdt(() -> {
			TestSupport.find(dialog, JTextField.class, f -> true).setText(file.toString());
			TestSupport.find(dialog, JCheckBox.class, b -> true).setSelected(properties);
		});
		TestSupport.press(dialog, "Save");
		TestSupport.press(TestSupport.waitForOptionPane("successfully created"), "OK");

		String text = reportText(file);
		assertTrue(text.contains("report/" + format), text);
		// Each row's expected text must appear somewhere in the report, and the topic name always
		// appears.
		assertTrue(text.contains(expected), text);
		// "Quality of Service" appears exactly when the properties box was selected.
		assertEquals(properties, text.contains("Quality of Service"), text);
	}

	/** Where Debian's cups-pdf queue writes what is printed: ~/PDF of the user who prints. */
	static final Path PRINTED = Path.of(System.getenv("HOME"), "PDF");

	@ParameterizedTest
	@ValueSource(strings = { "", "EditMsg", "EditHexMsg" })
	void printSendsTheMessageToThePrinter(String editor) throws Exception
	{
		// The test fails at once unless a default print service exists.
		assertTrue(javax.print.PrintServiceLookup.lookupDefaultPrintService() != null,
			"no print service: start cupsd with the cups-pdf queue as the README says");
		// nanoTime makes the text unique, so a PDF from an earlier run cannot match.
		String text = "printed from " + editor + " " + System.nanoTime();
		topicWith("print/" + editor, 4, "<print>" + text + "</print>");
		// the hex editor changes the first byte of "printed" to 'P' before it prints
		String shown = editor.equals("EditHexMsg") ? "P" + text.substring(1) : text;
		// printed accepts files modified up to one second before this moment.
		long since = System.currentTimeMillis();
		JDialog dialog = null;
		if (editor.isEmpty())
		{
			TestSupport.click(TestSupport.menuItem(frame, "Print"));
		}
		else
		{
			TestSupport.click(TestSupport.menuItem(frame, editor));
			// The editor is the dialog owned by the main window that has a menu bar.
			dialog = TestSupport.waitForWindow(JDialog.class, d -> d.getJMenuBar() != null && d.getOwner() == frame);
			if (editor.equals("EditHexMsg"))
			{
				JDialog hexDialog = dialog;
				TestSupport.onEdt(() -> TestSupport.find(hexDialog, JTable.class, t -> true).setValueAt("50", 0, 8));
			}
			TestSupport.click(editorMenuItem(dialog, "Print"));
		}
		// The JDK's print dialog is recognised by its class name and confirmed with Print.
		TestSupport.press(TestSupport.waitForWindow(JDialog.class, d -> d.getClass().getName().equals("sun.print.ServiceDialog")), "Print");
		TestSupport.waitFor(() -> printed(since, shown), "a PDF in " + PRINTED + " with the message text");
		if (dialog != null)
		{
			JDialog editorDialog = dialog;
			TestSupport.click(editorMenuItem(editorDialog, "CloseCmd"));
			TestSupport.waitFor(() -> !editorDialog.isShowing(), "the editor closed");
		}
	}

	static JMenuItem editorMenuItem(JDialog dialog, String command) throws Exception
	{
		// Only the first menu of the dialog's menu bar is searched.
		return TestSupport.onEdt(() -> TestSupport.find(dialog.getJMenuBar().getMenu(0), JMenuItem.class, i -> command.equals(i.getActionCommand())));
	}

	/** Whether a PDF that cups-pdf wrote since then holds the text. */
	static boolean printed(long since, String text)
	{
		File[] files = PRINTED.toFile().listFiles((d, n) -> n.endsWith(".pdf"));
		// listFiles returns null when the directory is missing, which is treated as no files.
		for (File f : files == null ? new File[0] : files)
		{
			try
			{
				// Only page 1 is searched, and only files modified since one second before
				// printing started are read.
				if (f.lastModified() >= since - 1000 && new PdfTextExtractor(new PdfReader(f.getPath())).getTextFromPage(1).contains(text))
				{
					return true;
				}
			}
			catch (Exception e)
			{
				// still being written
			}
		}
		return false;
	}

	@ParameterizedTest
	@CsvSource({
		"'one\\ntwo\\nthree', The message and the file are identical.",
		"'one\\nTWO\\nthree\\nfour', 2 line(s) differ." })
	void compareShowsHowTheMessageDiffersFromTheFile(String fileText, String summary) throws Exception
	{
		// The topic is named by the CSV text's length, where each literal backslash-n counts as
		// two characters: compare/15 and compare/21.
		topicWith("compare/" + fileText.length(), 4, "one\ntwo\nthree");
		// In the second row line two differs in case and line four has no counterpart, giving the
		// "2 line(s) differ." summary.
		Path file = Files.writeString(Files.createTempFile(dir, "compare", ".txt"), fileText.replace("\\n", "\n"));
		TestSupport.click(TestSupport.menuItem(frame, "CompareMsgToFile"));
		chooseFile(file.toFile());
		JDialog dialog = TestSupport.waitForWindow(JDialog.class, d -> "Compare Message with File".equals(d.getTitle()));
		// The summary is taken from the label whose text ends with a full stop.
		assertEquals(summary, TestSupport.onEdt(() -> TestSupport.find(dialog, JLabel.class, l -> l.getText().endsWith(".")).getText()));
		TestSupport.onEdt(dialog::dispose);
	}
}
