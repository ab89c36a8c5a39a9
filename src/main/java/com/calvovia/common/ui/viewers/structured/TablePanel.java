/*
 * Shows fixed-width text as a read-only table in a monospaced font. The constructor splits the
 * data into lines once and never changes them. applyFormat and the "RemoveFirstRow" action only
 * set the field list and the drop-first-line flag; refresh then rebuilds the model and column
 * widths from those. The table stays empty until one of them runs, because the constructor does
 * not call refresh.
 */
package com.calvovia.common.ui.viewers.structured;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.ui.formats.definitions.FixedWidthFormat;
import com.calvovia.common.util.column.FieldDescriptor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Fixed-width viewer: each line of the data is a record, sliced into the columns given by the
 * format's fields (offset and length). Without a format each line fills one column, headed by a
 * ruler that counts the character positions. The owner forwards "RemoveFirstRow" to
 * actionPerformed.
 */
public class TablePanel extends JPanel implements ActionListener
{
	private final List<String> lines;
	private final JTable table = new JTable();

	private List<FieldDescriptor> fields = new ArrayList<>();
	private boolean removeFirstRow = false;

	/**
	 * The bytes are decoded with the platform default charset.
	 */
	public TablePanel(byte[] data, Window owner, ActionListener listener)
	{
		DebugLog.log("");
		// String.split drops trailing empty strings, so a final newline adds no empty record.
		this.lines = new ArrayList<>(Arrays.asList(new String(data).split("\r?\n")));
		// Empty data splits into one empty string; without clearing it, the table would show one
		// blank row.
		if (this.lines.size() == 1 && this.lines.get(0).isEmpty())
		{
			this.lines.clear();
		}
		this.table.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		this.table.setRowHeight(this.table.getFontMetrics(this.table.getFont()).getHeight() + 2);
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.table.setDefaultEditor(Object.class, null);
		this.table.getTableHeader().setReorderingAllowed(false);
		// The header uses the same monospaced font as the cells, so each ruler character sits
		// above the data character at that position.
		this.table.getTableHeader().setFont(this.table.getFont());
		// Left-aligned, so the ruler lines up with the characters below it.
		if (this.table.getTableHeader().getDefaultRenderer() instanceof JLabel)
		{
			((JLabel) this.table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		}
		setLayout(new BorderLayout());
		add(new JScrollPane(this.table), BorderLayout.CENTER);
	}

	/**
	 * format and fields null show the raw lines; removeFirstRow drops the first line.
	 */
	public void applyFormat(boolean removeFirstRow, FixedWidthFormat format, List<FieldDescriptor> fields)
	{
		DebugLog.log("");
		this.removeFirstRow = removeFirstRow;
		this.fields = fields == null ? new ArrayList<>() : fields;
		refresh();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		DebugLog.log("actionCmd=" + cmd);
		if ("RemoveFirstRow".equals(cmd))
		{
			this.removeFirstRow = e.getSource() instanceof AbstractButton && ((AbstractButton) e.getSource()).isSelected();
			refresh();
		}
	}

	private void refresh()
	{
		List<String> records = this.lines;
		if (this.removeFirstRow && !records.isEmpty())
		{
			// subList is a view, so the stored lines never change; clearing the flag and
			// refreshing brings the first line back.
			records = records.subList(1, records.size());
		}

		String[] names;
		Object[][] rows = new Object[records.size()][];
		if (this.fields.isEmpty())
		{
			int longest = 0;
			for (int r = 0; r < rows.length; r++)
			{
				rows[r] = new Object[] { records.get(r) };
				longest = Math.max(longest, records.get(r).length());
			}
			// The ruler is as long as the longest shown line. For example, 12 gives
			// "....+....1..".
			names = new String[] { ruler(longest) };
		}
		else
		{
			names = new String[this.fields.size()];
			for (int c = 0; c < names.length; c++)
			{
				names[c] = this.fields.get(c).getName();
			}
			for (int r = 0; r < rows.length; r++)
			{
				String line = records.get(r);
				rows[r] = new Object[names.length];
				for (int c = 0; c < names.length; c++)
				{
					FieldDescriptor field = this.fields.get(c);
					// Both ends are clamped to the line length, so a short line gives a cut or
					// empty cell instead of an exception. For example, offset 8 and length 5 on a
					// 10-character line give substring(8, 10), and offset 12 gives "".
					int start = Math.min(field.getOffset(), line.length());
					int end = Math.min(field.getOffset() + field.getLength(), line.length());
					rows[r][c] = line.substring(start, end);
				}
			}
		}

		this.table.setModel(new DefaultTableModel(rows, names));
		FontMetrics fm = this.table.getFontMetrics(this.table.getFont());
		for (int c = 0; c < names.length; c++)
		{
			// The width is counted in characters: the ruler's length, or the field's length but at
			// least 1. It is then measured with the width of '0', which fits every glyph of a
			// monospaced font, and 16 pixels of padding are added.
			int chars = this.fields.isEmpty() ? names[c].length() : Math.max(this.fields.get(c).getLength(), 1);
			int width = Math.max(fm.charWidth('0') * chars, fm.stringWidth(names[c]));
			this.table.getColumnModel().getColumn(c).setPreferredWidth(width + 16);
		}
	}

	/**
	 * "....+....1....+....2" up to the given length.
	 */
	private static String ruler(int length)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= length; i++)
		{
			// Position 10 gives '1', 20 gives '2', 100 gives '0', while 5 and 15 give '+' and
			// every other position gives '.'.
			sb.append(i % 10 == 0 ? Character.forDigit((i / 10) % 10, 10) : (i % 5 == 0 ? '+' : '.'));
		}
		return sb.toString();
	}
}
