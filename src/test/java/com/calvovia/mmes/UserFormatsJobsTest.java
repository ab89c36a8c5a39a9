/*
 * Drives the User Formats dialog of the running program through its buttons, text fields and field
 * table, then reads the settings database directly to check what the next start would load. The
 * helpers open the dialog on a tab, click buttons by action command, type into the name and
 * pattern fields and into table cells, and read the listed layouts. Both tests share the one
 * program window started in start. Each test opens its own dialog. All Swing reads and writes go
 * through TestSupport.onEdt.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvovia.common.core.db.SqliteDatabase;
import com.calvovia.common.gui.dialog.format.UserFormatsDialog;
import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.ui.formats.definitions.FixedWidthFormat;
import com.calvovia.common.util.column.FieldDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Message > User Formats defines, changes and deletes record layouts, which the settings
 * directory keeps across starts.
 */
class UserFormatsJobsTest
{
	/**
	 * Tab titles, button texts and popup messages are found by their bundle key, through the same
	 * bundle the program shows.
	 */
	static final ResourceBundle LANG = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	static MainWindow frame;

	@BeforeAll
	static void start() throws Exception
	{
		// The settings are reset and exit is blocked before the program starts, so it starts on
		// empty settings and cannot end the test run.
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		frame = TestSupport.startProgramAndDismissTrial();
	}

	static UserFormatsDialog open(String tabKey) throws Exception
	{
		// Opens a dialog from the main menu, then picks the tab whose title is the bundle text for
		// tabKey.
		TestSupport.click(TestSupport.menuItem(frame, "UserFormats"));
		// The predicate accepts any dialog of this class, so the first one found is used.
		UserFormatsDialog dialog = TestSupport.waitForWindow(UserFormatsDialog.class, d -> true);
		TestSupport.onEdt(() -> {
			JTabbedPane tabs = TestSupport.find(dialog, JTabbedPane.class, t -> true);
			tabs.setSelectedIndex(tabs.indexOfTab(LANG.getString(tabKey)));
		});
		return dialog;
	}

	/** Clicks the showing button of the dialog that sends this command. */
	static void command(UserFormatsDialog dialog, String command) throws Exception
	{
		// Only a showing button with a matching action command is clicked, so buttons on tabs that
		// are not selected are passed over.
		TestSupport.onEdt(() -> TestSupport.find(dialog, AbstractButton.class, b -> b.isShowing() && command.equals(b.getActionCommand())).doClick());
	}

	/** The name and pattern fields of the showing tab, in this order (on the event thread). */
	static JTextField field(UserFormatsDialog dialog, int index)
	{
		// Fields that are not editable, and editors sitting inside a JTable, are left out. An open
		// cell editor therefore cannot shift the indexes.
		return TestSupport.findAll(dialog, JTextField.class, f -> f.isShowing() && f.isEditable() && !(f.getParent() instanceof JTable)).get(index);
	}

	/** Adds a field row and types its cells, as the user does in the field table. */
	static void addField(UserFormatsDialog dialog, String... cells) throws Exception
	{
		command(dialog, "AddField");
		TestSupport.onEdt(() -> {
			JTable table = TestSupport.find(dialog, JTable.class, t -> t.isShowing());
			// The added row is taken to be the last one: after the first AddField the count is 1,
			// so row 0 is typed.
			int row = table.getRowCount() - 1;
			for (int column = 0; column < cells.length; column++)
			{
				// Each cell is edited through its editor and then committed with stopCellEditing.
				// Without the commit the text would stay in the editor and not reach the table
				// model. If fewer cells than columns are given, the remaining columns are not
				// touched.
				table.editCellAt(row, column);
				((JTextField) table.getEditorComponent()).setText(cells[column]);
				table.getCellEditor().stopCellEditing();
			}
		});
	}

	/** The layouts listed on the showing tab (on the event thread). */
	static List<Object> listed(UserFormatsDialog dialog)
	{
		JList<?> list = TestSupport.find(dialog, JList.class, l -> l.isShowing());
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++)
		{
			items.add(list.getModel().getElementAt(i));
		}
		return items;
	}

	/** What the next start reads from the settings directory. */
	static <T> T stored(Function<SqliteDatabase, T> read) throws Exception
	{
		// Opens its own connection on the settings directory, as a new start would. The finally
		// block closes it even when the read throws.
		SqliteDatabase database = new SqliteDatabase(TestSupport.settingsDirectory().toString());
		database.open();
		try
		{
			return read.apply(database);
		}
		finally
		{
			database.close();
		}
	}

	static List<String> names(List<FieldDescriptor> fields)
	{
		List<String> names = new ArrayList<>();
		for (FieldDescriptor f : fields)
		{
			// A field with a positive length reads "name:length", for example "code" with 4 gives
			// "code:4". A CSV field with length 0 reads just "id".
			names.add(f.getName() + (f.getLength() > 0 ? ":" + f.getLength() : ""));
		}
		return names;
	}

	static void warned(String key) throws Exception
	{
		// Waits for the option pane showing the message for the key, then dismisses it with OK.
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString(key)), LANG.getString("button.ok"));
	}

	@Test
	void aCsvLayoutIsDefinedChangedAndDeletedAndKeptAcrossStarts() throws Exception
	{
		UserFormatsDialog dialog = open("dialog.csvformats");
		command(dialog, "New");
		TestSupport.onEdt(() -> {
			field(dialog, 0).setText("orders");
			field(dialog, 1).setText("orders/*");
		});
		addField(dialog, "id");
		addField(dialog, "amount");
		command(dialog, "Save");
		// The list may be updated after the click returns, so the test polls instead of reading it
		// at once.
		TestSupport.waitFor(() -> listed(dialog).size() == 1, "the new layout listed");

		List<DelimitedFormat> formats = stored(SqliteDatabase::getCsvFormats);
		assertEquals(1, formats.size());
		// The id is kept so that the check after renaming can show the same stored row was
		// updated, not a new one added.
		String id = formats.get(0).getId();
		assertEquals("orders", formats.get(0).getName());
		assertEquals("orders/*", formats.get(0).getMatchPattern());
		assertEquals(List.of("id", "amount"), stored(db -> names(db.getCsvFields(id))));

		TestSupport.onEdt(() -> {
			field(dialog, 0).setText("orders-v2");
			// Selects row 0, the "id" field, so that DeleteField removes it and leaves only
			// "amount".
			TestSupport.find(dialog, JTable.class, t -> t.isShowing()).setRowSelectionInterval(0, 0);
		});
		command(dialog, "DeleteField");
		command(dialog, "Save");
		formats = stored(SqliteDatabase::getCsvFormats);
		assertEquals(1, formats.size());
		assertEquals(id, formats.get(0).getId());
		assertEquals("orders-v2", formats.get(0).getName());
		assertEquals(List.of("amount"), stored(db -> names(db.getCsvFields(id))));
		TestSupport.press(dialog, LANG.getString("button.close"));
		TestSupport.waitFor(() -> !dialog.isShowing(), "the dialog closed");

		// A second dialog, opened after the first is closed, still lists the renamed layout.
		UserFormatsDialog again = open("dialog.csvformats");
		assertEquals("orders-v2", TestSupport.onEdt(() -> ((DelimitedFormat) listed(again).get(0)).getName()));
		TestSupport.onEdt(() -> TestSupport.find(again, JList.class, l -> l.isShowing()).setSelectedIndex(0));
		command(again, "Delete");
		// Deleting needs a Yes on the confirmation before the layout leaves the list and the
		// store.
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString("popup.confirmdelete")), LANG.getString("button.yes"));
		TestSupport.waitFor(() -> listed(again).isEmpty(), "the layout gone from the list");
		assertEquals(0, stored(SqliteDatabase::getCsvFormats).size());
		TestSupport.press(again, LANG.getString("button.close"));
	}

	@Test
	void saveNeedsANameUniqueInItsFamilyNamedFieldsAndFixedWidthLengths() throws Exception
	{
		UserFormatsDialog dialog = open("dialog.fixedwidthformats");
		// Saves are tried in order: without a name, then with a field without a name, then with a
		// length of 0. Each is expected to give its own warning.
		command(dialog, "New");
		command(dialog, "Save");
		warned("popup.specifyformatname");

		TestSupport.onEdt(() -> field(dialog, 0).setText("record"));
		addField(dialog, "", "4");
		command(dialog, "Save");
		warned("popup.specifyfieldname");

		// setValueAt writes the table model directly, so no cell editor is involved here.
		TestSupport.onEdt(() -> TestSupport.find(dialog, JTable.class, t -> t.isShowing()).setValueAt("code", 0, 0));
		TestSupport.onEdt(() -> TestSupport.find(dialog, JTable.class, t -> t.isShowing()).setValueAt("0", 0, 1));
		command(dialog, "Save");
		warned("popup.invalidnumber");
		// None of the refused saves has stored anything.
		assertEquals(0, stored(SqliteDatabase::getFixedWidthFormats).size());

		TestSupport.onEdt(() -> TestSupport.find(dialog, JTable.class, t -> t.isShowing()).setValueAt("4", 0, 1));
		command(dialog, "Save");
		TestSupport.waitFor(() -> listed(dialog).size() == 1, "the layout listed");

		// The second layout reuses the name "record" in the fixed-width family and is refused. The
		// store still holds only the first layout, with its one field.
		command(dialog, "New");
		TestSupport.onEdt(() -> field(dialog, 0).setText("record"));
		command(dialog, "Save");
		warned("popup.uniqueformatname");

		List<FixedWidthFormat> formats = stored(SqliteDatabase::getFixedWidthFormats);
		assertEquals(1, formats.size());
		assertEquals(List.of("code:4"), stored(db -> names(db.getFixedWidthFields(formats.get(0).getId()))));
		TestSupport.press(dialog, LANG.getString("button.close"));
	}
}
