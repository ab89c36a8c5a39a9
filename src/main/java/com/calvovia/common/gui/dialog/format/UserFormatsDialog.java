/*
 * Maintains the stored record layouts in three tabs, each a FamilyPanel that reads and writes
 * through the single SqliteDatabase this dialog opens in its constructor and closes in dispose.
 * Selecting an entry in a panel's list loads it into the editor, and New clears the editor so that
 * the next Save creates a record. Save validates the editor, writes the format with its ordered
 * fields, then refills the list with the saved entry selected. Delete asks first through an
 * asynchronous ConfirmDialog, whose callback performs the deletion and refills the list.
 */
package com.calvovia.common.gui.dialog.format;

import com.calvovia.common.core.db.SqliteDatabase;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.ui.formats.definitions.FixedWidthFormat;
import com.calvovia.common.util.column.FieldDescriptor;
import com.calvovia.model.constants.DelimiterDefaults;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Lets the user define, change and delete CSV, FIX and fixed-width record layouts, one tab per
 * family. A layout has a name, a match pattern ('*' and '?') that links it to a message's format
 * id, the remove-first-row flag, an ordered field list (fixed width: field lengths too) and, for
 * CSV and FIX, the field delimiter, record separator and text qualifier. Everything is kept in
 * the user-formats database in the settings directory.
 */
public class UserFormatsDialog extends JDialog implements ActionListener
{
	/**
	 * Shared by the dialog and its inner panels for every caption and message.
	 */
	private final ResourceBundle messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	/**
	 * Shared by all three panels; null means no database is available, which disables their Save
	 * buttons and leaves their lists empty.
	 */
	private SqliteDatabase database = null;

	public UserFormatsDialog(String settingsDir, AppSettings windowSettings, Window owner)
	{
		// DOCUMENT_MODAL blocks input to the owner's window hierarchy while other top-level
		// windows stay usable.
		super(owner, ModalityType.DOCUMENT_MODAL);
		DebugLog.log(settingsDir);
		setTitle(messages.getString("menu.userformats"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Must run before the tabs are built, because each FamilyPanel constructor reads database
		// to enable Save and fill its list.
		openDatabase(settingsDir);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(messages.getString("dialog.csvformats"), new FamilyPanel(SqliteDatabase.FAMILY_CSV));
		tabs.addTab(messages.getString("dialog.fixformats"), new FamilyPanel(SqliteDatabase.FAMILY_FIX));
		tabs.addTab(messages.getString("dialog.fixedwidthformats"), new FamilyPanel(SqliteDatabase.FAMILY_FIXED_WIDTH));

		JButton closeButton = new JButton(messages.getString("button.close"));
		closeButton.setActionCommand("Close");
		closeButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.add(closeButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Gives 780 by 540 pixels in the large setting, otherwise 720 by 500.
		boolean large = windowSettings.useLargeDialogSize();
		setSize(large ? 780 : 720, large ? 540 : 500);
		setLocationRelativeTo(owner);
		// Runs after every child is added, so a right-to-left default locale mirrors the whole
		// dialog.
		applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		DebugLog.log(e.getActionCommand());
		if ("Close".equals(e.getActionCommand()))
			dispose();
	}

	/** Closes the database together with the window. */
	@Override
	public void dispose()
	{
		DebugLog.log("");
		// Resetting to null after closing means a second dispose call does not close the database
		// again.
		if (database != null)
		{
			database.close();
			database = null;
		}
		super.dispose();
	}

	/** Leaves database null when it cannot be opened; the tabs then stay read-only and empty. */
	private void openDatabase(String settingsDir)
	{
		try
		{
			database = new SqliteDatabase(settingsDir);
			if (!database.open())
			{
				database = null;
				// MessageDialog queues itself on the event dispatch thread, so the constructor
				// carries on and builds the tabs.
				showError(messages.getString("popup.error.cannotopensqlitedatabase"));
			}
		}
		catch (SQLException | ClassNotFoundException e)
		{
			DebugLog.log("Error: " + e.getMessage());
			database = null;
			showError(e.getLocalizedMessage());
		}
	}

	private void showError(String text)
	{
		new MessageDialog(this, text, messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	private void showWarning(String text)
	{
		new MessageDialog(this, text, messages.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
	}

	/** The list and the editor of one family of formats. */
	private class FamilyPanel extends JPanel implements ActionListener, ListSelectionListener
	{
		/**
		 * Holds one of the three SqliteDatabase family constants, which selects the get, save and
		 * field calls used below.
		 */
		private final String family;
		private final boolean delimited;
		/**
		 * Holds the delimiter bytes: saving indexes this array by the delimiter combo box's
		 * selected index, and loading searches it with indexOf.
		 */
		private final byte[] delimiterBytes;

		/**
		 * Holds the DelimitedFormat or FixedWidthFormat objects exactly as the database returns
		 * them; the list renders each with toString.
		 */
		private final DefaultListModel<Object> formatModel = new DefaultListModel<Object>();
		private final JList<Object> formatList = new JList<Object>(formatModel);
		private final JTextField nameField = new JTextField(20);
		private final JTextField patternField = new JTextField(20);
		private final JCheckBox removeFirstRowBox = new JCheckBox(messages.getString("lbl.removefirstrowfromdata"));
		/**
		 * Both combo boxes are created only for delimited families and stay null for fixed width,
		 * so every use of them sits behind a delimited check.
		 */
		private JComboBox<String> delimiterBox;
		private JComboBox<String> separatorBox;
		private final JTextField qualifierField = new JTextField(2);
		/**
		 * Has one column (field name) for CSV and FIX, and two (name, length) for fixed width; new
		 * rows hold strings, which save parses.
		 */
		private final DefaultTableModel fieldModel;
		private final JTable fieldTable;
		private final JButton deleteButton = new JButton(messages.getString("button.delete"));
		private final JButton saveButton = new JButton(messages.getString("button.save"));

		/** Id of the format in the editor; null for a new one. */
		private String currentId = null;

		FamilyPanel(String family)
		{
			// Fixes the format list at 180 pixels and lets the editor take the remaining width and
			// height.
			super(new MigLayout("fill", "[180!][grow,fill]", "[grow,fill]"));
			this.family = family;
			this.delimited = !SqliteDatabase.FAMILY_FIXED_WIDTH.equals(family);
			this.delimiterBytes = SqliteDatabase.FAMILY_FIX.equals(family) ? DelimiterDefaults.DELIMITERS_WITH_CTRL_1 : DelimiterDefaults.CSV_DELIMITERS;

			if (delimited)
				fieldModel = new DefaultTableModel(new Object[] { messages.getString("dialog.field") }, 0);
			else
				fieldModel = new DefaultTableModel(new Object[] { messages.getString("dialog.field"), messages.getString("dialog.fieldlength") }, 0);
			fieldTable = new JTable(fieldModel);
			fieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Commits a cell edit when the table loses focus, for example on a click on Save, so
			// the typed text reaches the model.
			fieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

			// left: the stored formats
			JPanel listPanel = new JPanel(new MigLayout("insets 0, fill", "[grow,fill][grow,fill]", "[][grow,fill][]"));
			listPanel.add(new JLabel(messages.getString("dialog.formats") + ":"), "span 2, wrap");
			formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			formatList.addListSelectionListener(this);
			listPanel.add(new JScrollPane(formatList), "span 2, wrap");
			listPanel.add(button(messages.getString("button.new"), "New"));
			listPanel.add(deleteButton);
			deleteButton.setActionCommand("Delete");
			deleteButton.addActionListener(this);
			add(listPanel);

			// right: the editor
			JPanel editPanel = new JPanel(new MigLayout("insets 0", "[][grow,fill]", "[][][][][][][][grow,fill][][]"));
			editPanel.add(new JLabel(messages.getString("dialog.formatname") + ":"));
			editPanel.add(nameField, "wrap");
			editPanel.add(new JLabel(messages.getString("dialog.matchpattern") + ":"));
			editPanel.add(patternField, "wrap");
			editPanel.add(removeFirstRowBox, "span 2, wrap");
			if (delimited)
			{
				delimiterBox = new JComboBox<String>(delimiterChoices());
				separatorBox = new JComboBox<String>(separatorChoices());
				editPanel.add(new JLabel(messages.getString("dialog.fielddelimiter")));
				editPanel.add(delimiterBox, "growx 0, wrap");
				editPanel.add(new JLabel(messages.getString("dialog.recordseparator") + ":"));
				editPanel.add(separatorBox, "growx 0, wrap");
				editPanel.add(new JLabel(messages.getString("dialog.textqualifier") + ":"));
				editPanel.add(qualifierField, "growx 0, w 40!, wrap");
			}
			editPanel.add(new JLabel(messages.getString("dialog.fields") + ":"), "span 2, wrap");
			editPanel.add(new JScrollPane(fieldTable), "span 2, grow, push, wrap");
			JPanel fieldButtons = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
			fieldButtons.add(button(messages.getString("button.add"), "AddField"));
			fieldButtons.add(button(messages.getString("button.delete"), "DeleteField"));
			fieldButtons.add(button(messages.getString("button.moveup"), "MoveUp"));
			fieldButtons.add(button(messages.getString("button.movedown"), "MoveDown"));
			editPanel.add(fieldButtons, "span 2, wrap");
			saveButton.setActionCommand("Save");
			saveButton.addActionListener(this);
			editPanel.add(saveButton, "span 2, align right");
			add(editPanel);

			// With no database, Save stays disabled, and reload(null) then just empties the list
			// and clears the editor.
			saveButton.setEnabled(database != null);
			reload(null);
		}

		private JButton button(String text, String command)
		{
			JButton b = new JButton(text);
			b.setActionCommand(command);
			b.addActionListener(this);
			return b;
		}

		/**
		 * FIX gets one extra first entry, so the same delimiter sits one index later for FIX than
		 * for CSV.
		 */
		private String[] delimiterChoices()
		{
			ArrayList<String> choices = new ArrayList<String>();
			if (SqliteDatabase.FAMILY_FIX.equals(family))
				choices.add(messages.getString("cb.delimier.soh"));
			choices.add(messages.getString("cb.delimier.comma"));
			choices.add(messages.getString("cb.delimier.tab"));
			choices.add(messages.getString("cb.delimier.bar"));
			choices.add(messages.getString("cb.delimier.semicolon"));
			choices.add(messages.getString("cb.delimier.caret"));
			return choices.toArray(new String[0]);
		}

		/** In the order of DelimiterDefaults.SEPARATORS_A. */
		private String[] separatorChoices()
		{
			// Index i stands for SEPARATORS_A[i] both when loading and when saving.
			return new String[] { messages.getString("dialog.newline"), messages.getString("cb.delimier.comma"),
					messages.getString("cb.delimier.tab"), messages.getString("cb.delimier.bar"),
					messages.getString("cb.delimier.semicolon"), messages.getString("cb.delimier.caret") };
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			DebugLog.log(family + ": " + e.getActionCommand());
			String cmd = e.getActionCommand();
			// Commits any open cell edit before a command reads or moves rows; otherwise an
			// unfinished edit could be lost or land on the wrong row after a move.
			stopEditing();
			if ("New".equals(cmd))
			{
				// Clearing the selection fires valueChanged only when something was selected, so
				// clearEditor is called explicitly to reset currentId in every case.
				formatList.clearSelection();
				clearEditor();
				nameField.requestFocusInWindow();
			}
			else if ("Delete".equals(cmd))
			{
				confirmDelete();
			}
			else if ("Save".equals(cmd))
			{
				save();
			}
			else if ("AddField".equals(cmd))
			{
				fieldModel.addRow(delimited ? new Object[] { "" } : new Object[] { "", "" });
				int row = fieldModel.getRowCount() - 1;
				fieldTable.setRowSelectionInterval(row, row);
				// Starts editing the name cell of the new last row at once.
				fieldTable.editCellAt(row, 0);
			}
			else if ("DeleteField".equals(cmd))
			{
				int row = fieldTable.getSelectedRow();
				if (row != -1)
					fieldModel.removeRow(row);
			}
			else if ("MoveUp".equals(cmd) || "MoveDown".equals(cmd))
			{
				int row = fieldTable.getSelectedRow();
				// Targets the row above or below; a target outside 0 to rowCount-1 is ignored,
				// e.g. MoveUp on row 0 gives -1, so nothing moves.
				int to = "MoveUp".equals(cmd) ? row - 1 : row + 1;
				if (row != -1 && to >= 0 && to < fieldModel.getRowCount())
				{
					fieldModel.moveRow(row, row, to);
					fieldTable.setRowSelectionInterval(to, to);
				}
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			// Skips the intermediate events fired while a selection is still changing, so load
			// runs once per final choice.
			if (e.getValueIsAdjusting())
				return;
			DebugLog.log(family);
			Object selected = formatList.getSelectedValue();
			// Is null when the selection was cleared, e.g. by New, reload or a delete.
			if (selected == null)
				clearEditor();
			else
				load(selected);
		}

		private void stopEditing()
		{
			if (fieldTable.isEditing())
				fieldTable.getCellEditor().stopCellEditing();
		}

		/** Refills the list from the database and selects the format with this id, if any. */
		private void reload(String selectId)
		{
			formatModel.clear();
			if (database != null)
			{
				List<?> formats;
				if (SqliteDatabase.FAMILY_CSV.equals(family))
					formats = database.getCsvFormats();
				else if (SqliteDatabase.FAMILY_FIX.equals(family))
					formats = database.getFixFormats();
				else
					formats = database.getFixedWidthFormats();
				for (Object format : formats)
				{
					formatModel.addElement(format);
				}
			}
			// A null selectId never matches because equals(null) is false, so reload(null) always
			// ends with an empty editor. A match fires valueChanged, which loads that format.
			for (int i = 0; i < formatModel.size(); i++)
			{
				if (idOf(formatModel.get(i)).equals(selectId))
				{
					formatList.setSelectedIndex(i);
					return;
				}
			}
			formatList.clearSelection();
			clearEditor();
		}

		private String idOf(Object format)
		{
			// Any element that is not a DelimitedFormat is cast to FixedWidthFormat.
			return (format instanceof DelimitedFormat) ? ((DelimitedFormat) format).getId() : ((FixedWidthFormat) format).getId();
		}

		private String nameOf(Object format)
		{
			return (format instanceof DelimitedFormat) ? ((DelimitedFormat) format).getName() : ((FixedWidthFormat) format).getName();
		}

		private void clearEditor()
		{
			currentId = null;
			nameField.setText("");
			patternField.setText("");
			removeFirstRowBox.setSelected(false);
			if (delimited)
			{
				delimiterBox.setSelectedIndex(0);
				separatorBox.setSelectedIndex(0);
				// CSV starts with a double-quote qualifier, FIX with none.
				qualifierField.setText(SqliteDatabase.FAMILY_CSV.equals(family) ? "\"" : "");
			}
			fieldModel.setRowCount(0);
			// Delete stays disabled until a stored format is loaded, since there is no id to
			// delete.
			deleteButton.setEnabled(false);
		}

		private void load(Object format)
		{
			fieldModel.setRowCount(0);
			if (format instanceof DelimitedFormat)
			{
				DelimitedFormat d = (DelimitedFormat) format;
				currentId = d.getId();
				nameField.setText(d.getName());
				patternField.setText(d.getMatchPattern() == null ? "" : d.getMatchPattern());
				removeFirstRowBox.setSelected(d.isRemoveFirstRow());
				// A byte that is not in the table gives -1, which falls back to the first entry;
				// saving without a change then stores that first entry.
				delimiterBox.setSelectedIndex(Math.max(0, indexOf(delimiterBytes, d.getFieldDelimiter())));
				separatorBox.setSelectedIndex(Math.max(0, indexOf(DelimiterDefaults.SEPARATORS_A, d.getRecordSeparator())));
				// Treats a qualifier of 0 as none; & 0xFF turns a negative signed byte into its
				// 0–255 character, e.g. byte -23 becomes char 233.
				qualifierField.setText(d.getQualifier() == 0 ? "" : String.valueOf((char) (d.getQualifier() & 0xFF)));
				List<FieldDescriptor> fields = SqliteDatabase.FAMILY_CSV.equals(family) ? database.getCsvFields(currentId) : database.getFixFields(currentId);
				for (FieldDescriptor field : fields)
				{
					fieldModel.addRow(new Object[] { field.getName() });
				}
			}
			else
			{
				FixedWidthFormat f = (FixedWidthFormat) format;
				currentId = f.getId();
				nameField.setText(f.getName());
				patternField.setText(f.getMatchPattern() == null ? "" : f.getMatchPattern());
				removeFirstRowBox.setSelected(f.isRemoveFirstRow());
				for (FieldDescriptor field : database.getFixedWidthFields(currentId))
				{
					fieldModel.addRow(new Object[] { field.getName(), Integer.toString(field.getLength()) });
				}
			}
			deleteButton.setEnabled(true);
		}

		private int indexOf(byte[] values, byte value)
		{
			for (int i = 0; i < values.length; i++)
			{
				if (values[i] == value)
					return i;
			}
			return -1;
		}

		private void save()
		{
			// Rejects an empty name first, then a duplicate name; any failed check returns before
			// anything is written.
			String name = nameField.getText().trim();
			if (name.isEmpty())
			{
				showWarning(messages.getString("popup.specifyformatname"));
				return;
			}
			// Names must be unique within this family's list, case-sensitively. Comparing ids lets
			// the edited format keep its own name, while a new one (currentId null) clashes with
			// any equal name.
			for (int i = 0; i < formatModel.size(); i++)
			{
				Object other = formatModel.get(i);
				if (name.equals(nameOf(other)) && !idOf(other).equals(currentId))
				{
					showWarning(messages.getString("popup.uniqueformatname"));
					return;
				}
			}
			ArrayList<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();
			// Offsets are the running sum of lengths: lengths 3, 5 and 2 give offsets 0, 3 and 8.
			// Delimited fields have length 0, so every offset stays 0.
			int offset = 0;
			for (int row = 0; row < fieldModel.getRowCount(); row++)
			{
				String fieldName = String.valueOf(fieldModel.getValueAt(row, 0)).trim();
				if (fieldName.isEmpty())
				{
					showWarning(messages.getString("popup.specifyfieldname"));
					return;
				}
				int length = 0;
				if (!delimited)
				{
					try
					{
						// Empty or non-numeric text fails to parse and becomes 0, which the check
						// below rejects along with negative lengths.
						length = Integer.parseInt(String.valueOf(fieldModel.getValueAt(row, 1)).trim());
					}
					catch (NumberFormatException ex)
					{
						length = 0;
					}
					if (length <= 0)
					{
						showWarning(messages.getString("popup.invalidnumber"));
						return;
					}
				}
				fields.add(new FieldDescriptor(fieldName, offset, length));
				offset += length;
			}
			String pattern = patternField.getText().trim();
			// An empty pattern is stored as null, and load turns null back into an empty field.
			if (pattern.isEmpty())
				pattern = null;

			try
			{
				String id;
				if (delimited)
				{
					String qualifier = qualifierField.getText();
					// currentId is null for a format started with New; the id the save call
					// returns is passed to reload to reselect the saved entry. Only the
					// qualifier's first character is kept, as a byte.
					DelimitedFormat format = new DelimitedFormat(currentId, name, pattern, removeFirstRowBox.isSelected(),
							delimiterBytes[delimiterBox.getSelectedIndex()], DelimiterDefaults.SEPARATORS_A[separatorBox.getSelectedIndex()],
							qualifier.isEmpty() ? 0 : (byte) qualifier.charAt(0));
					if (SqliteDatabase.FAMILY_CSV.equals(family))
						id = database.saveCsvFormat(format, fields);
					else
						id = database.saveFixFormat(format, fields);
				}
				else
				{
					id = database.saveFixedWidthFormat(new FixedWidthFormat(currentId, name, pattern, removeFirstRowBox.isSelected()), fields);
				}
				reload(id);
			}
			catch (SQLException e)
			{
				DebugLog.log("Error: " + e.getMessage());
				showError(e.getLocalizedMessage());
			}
		}

		private void confirmDelete()
		{
			if (currentId == null || database == null)
				return;
			// The id is copied because the answer arrives later, after currentId may have changed
			// through another selection.
			final String id = currentId;
			new ConfirmDialog(UserFormatsDialog.this,
					messages.getString("popup.confirmdelete") + "\n" + messages.getString("popup.noundofunction"),
					messages.getString("popup.delete") + " - " + nameField.getText(),
					JOptionPane.YES_NO_OPTION,
					e -> {
						// database is checked again because the dialog may have been disposed
						// while the question was open.
						if (((ConfirmDialog) e.getSource()).getResult() == JOptionPane.YES_OPTION && database != null)
						{
							try
							{
								database.deleteFormat(id);
								// reload(null) leaves no selection and an empty editor after the
								// deletion.
								reload(null);
							}
							catch (SQLException ex)
							{
								DebugLog.log("Error: " + ex.getMessage());
								showError(ex.getLocalizedMessage());
							}
						}
					});
		}
	}
}
