package com.calvovia.common.ui.viewers.structured;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.util.column.FieldDescriptor;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Delimited-table viewer, for CSV and for FIX (SOH-delimited tag=value) data: it splits the text
 * into records and fields and shows them in a table. Column names come from the format's fields,
 * from the first row, or are numbered. The owner forwards "UseFirstRow" and "RemoveFirstRow" to
 * actionPerformed.
 */
public class CsvPanel extends JPanel implements ActionListener
{
	private final String text;
	private final ResourceBundle messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	private final JTable table = new JTable();

	private char delimiter = ',';
	private char recordSeparator = '\n';
	private char qualifier = 0;
	private List<FieldDescriptor> fields = new ArrayList<>();
	private boolean useFirstRow = false;
	private boolean removeFirstRow = false;

	public CsvPanel(String text, Window owner, ActionListener listener)
	{
		DebugLog.log("");
		this.text = text;
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.table.setDefaultEditor(Object.class, null);
		this.table.getTableHeader().setReorderingAllowed(false);
		setLayout(new BorderLayout());
		add(new JScrollPane(this.table), BorderLayout.CENTER);
	}

	/**
	 * The preferences' layout: one record per line, no named fields. useFirstRow takes the column
	 * names from the first record; qualifier 0 means fields are not quoted.
	 */
	public void applyDefaultFormat(boolean useFirstRow, byte delimiter, byte qualifier)
	{
		DebugLog.log("");
		this.delimiter = (char) (delimiter & 0xFF);
		this.recordSeparator = '\n';
		this.qualifier = (char) (qualifier & 0xFF);
		this.fields = new ArrayList<>();
		this.useFirstRow = useFirstRow;
		this.removeFirstRow = false;
		refresh();
	}

	/**
	 * The format's layout. With fields, the flag drops the first record; without them (the
	 * built-in formats) it takes the column names from the first record.
	 */
	public void applyFormat(boolean firstRowFlag, DelimitedFormat format, List<FieldDescriptor> fields)
	{
		DebugLog.log("");
		this.delimiter = (char) (format.getFieldDelimiter() & 0xFF);
		this.recordSeparator = (char) (format.getRecordSeparator() & 0xFF);
		this.qualifier = (char) (format.getQualifier() & 0xFF);
		this.fields = fields == null ? new ArrayList<>() : fields;
		this.useFirstRow = this.fields.isEmpty() && firstRowFlag;
		this.removeFirstRow = !this.fields.isEmpty() && firstRowFlag;
		refresh();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		DebugLog.log("actionCmd=" + cmd);
		boolean selected = e.getSource() instanceof AbstractButton && ((AbstractButton) e.getSource()).isSelected();
		if ("UseFirstRow".equals(cmd))
		{
			this.useFirstRow = selected;
			refresh();
		}
		else if ("RemoveFirstRow".equals(cmd))
		{
			this.removeFirstRow = selected;
			refresh();
		}
	}

	private void refresh()
	{
		List<String[]> rows = parse(this.text, this.delimiter, this.recordSeparator, this.qualifier);
		if (this.removeFirstRow && !rows.isEmpty())
		{
			rows.remove(0);
		}
		String[] header = new String[0];
		if (this.useFirstRow && !rows.isEmpty())
		{
			header = rows.remove(0);
		}

		int columns = header.length;
		for (String[] row : rows)
		{
			columns = Math.max(columns, row.length);
		}
		String[] names = new String[columns];
		for (int c = 0; c < columns; c++)
		{
			if (c < this.fields.size())
			{
				names[c] = this.fields.get(c).getName();
			}
			else if (c < header.length)
			{
				names[c] = header[c];
			}
			else
			{
				names[c] = MessageFormat.format(this.messages.getString("lbl.columnnumber"), Integer.valueOf(c + 1));
			}
		}

		this.table.setModel(new DefaultTableModel(rows.toArray(new Object[0][]), names));
		FontMetrics fm = this.table.getFontMetrics(this.table.getFont());
		for (int c = 0; c < columns; c++)
		{
			int width = fm.stringWidth(names[c]);
			for (int r = 0; r < Math.min(rows.size(), 200); r++)
			{
				if (c < rows.get(r).length)
				{
					width = Math.max(width, fm.stringWidth(rows.get(r)[c]));
				}
			}
			this.table.getColumnModel().getColumn(c).setPreferredWidth(Math.min(width + 16, 400));
		}
	}

	/**
	 * Splits the text into records and fields. A field that starts with the qualifier runs to the
	 * next single qualifier and may hold delimiters and separators; a doubled qualifier stands for
	 * itself. With '\n' as separator, "\r\n" ends a record too. Blank records are skipped.
	 */
	static List<String[]> parse(String text, char delimiter, char separator, char qualifier)
	{
		List<String[]> rows = new ArrayList<>();
		List<String> row = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean fieldStart = true;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (quoted)
			{
				if (c == qualifier && i + 1 < text.length() && text.charAt(i + 1) == qualifier)
				{
					field.append(c);
					i++;
				}
				else if (c == qualifier)
				{
					quoted = false;
				}
				else
				{
					field.append(c);
				}
			}
			else if (qualifier != 0 && c == qualifier && fieldStart)
			{
				quoted = true;
				fieldStart = false;
			}
			else if (c == delimiter)
			{
				row.add(field.toString());
				field.setLength(0);
				fieldStart = true;
			}
			else if (c == separator || (separator == '\n' && c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n'))
			{
				if (c == '\r')
				{
					i++;
				}
				endRecord(rows, row, field);
				fieldStart = true;
			}
			else
			{
				field.append(c);
				fieldStart = false;
			}
		}
		endRecord(rows, row, field);
		return rows;
	}

	private static void endRecord(List<String[]> rows, List<String> row, StringBuilder field)
	{
		row.add(field.toString());
		if (row.size() > 1 || !row.get(0).trim().isEmpty())
		{
			rows.add(row.toArray(new String[0]));
		}
		row.clear();
		field.setLength(0);
	}
}
