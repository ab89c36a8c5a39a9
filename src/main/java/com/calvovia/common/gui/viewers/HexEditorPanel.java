/*
 * Shows a byte array as an editable hex grid, and copies and searches its bytes. HexTableModel
 * maps each row to sixteen bytes: column 0 is the offset, columns 1 to 16 are the bytes and column
 * 17 is the ASCII text. byteIndex is the single place that turns a cell into an array index, and
 * the model, the renderer, copy and find all use it. setData must be called before the grid shows
 * anything, and edits are written straight into that array. find records the match range that
 * HexCellRenderer reads to colour cells, and setData clears that range.
 */
package com.calvovia.common.gui.viewers;

import com.calvovia.common.gui.components.TextEditorPanel;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Hex editor grid over a byte array: an offset column, sixteen byte columns in hex and an ASCII
 * column. A byte is changed by typing its new hex value into its cell; each change is reported to
 * the listener as "EnableSaveQ". The owner forwards "Copy" and "Find" to actionPerformed.
 */
public class HexEditorPanel extends JPanel implements ActionListener
{
	private static final int BYTES_PER_ROW = 16;
	/**
	 * Column 17; the model has BYTES_PER_ROW + 2 = 18 columns.
	 */
	private static final int ASCII_COLUMN = BYTES_PER_ROW + 1;
	private static final Color MATCH_COLOR = new Color(255, 240, 150);

	private final Window owner;
	private final ActionListener listener;
	private final ResourceBundle messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	private final HexTableModel model = new HexTableModel();
	private final JTable table;

	private byte[] data = new byte[0];
	private boolean readOnly = false;
	private String lastFind = null;
	/**
	 * Half-open range [matchStart, matchEnd) of byte indexes painted in MATCH_COLOR; -1 for both
	 * means no match. Non-byte cells get index -1, and -1 < -1 is false, so the empty range
	 * colours nothing.
	 */
	private int matchStart = -1;
	private int matchEnd = -1;

	public HexEditorPanel(Window owner, ActionListener listener)
	{
		DebugLog.log("");
		this.owner = owner;
		this.listener = listener;

		this.table = new JTable(this.model);
		this.table.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// Two pixels above the font height keep the hex digits from touching the grid lines.
		this.table.setRowHeight(this.table.getFontMetrics(this.table.getFont()).getHeight() + 2);
		this.table.setCellSelectionEnabled(true);
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.table.getTableHeader().setReorderingAllowed(false);
		// AUTO_RESIZE_OFF keeps the widths set below and lets the scroll pane scroll sideways
		// instead of squeezing the columns.
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The model does not override getColumnClass, so every column reports Object and this one
		// renderer draws all 18 columns.
		this.table.setDefaultRenderer(Object.class, new HexCellRenderer());
		// Widths are counted in widths of '0': 10 for the 8-digit offset, 4 per byte for two
		// digits plus margin, and 20 for 16 ASCII characters.
		int charWidth = this.table.getFontMetrics(this.table.getFont()).charWidth('0');
		this.table.getColumnModel().getColumn(0).setPreferredWidth(charWidth * 10);
		for (int c = 1; c <= BYTES_PER_ROW; c++)
		{
			this.table.getColumnModel().getColumn(c).setPreferredWidth(charWidth * 4);
		}
		this.table.getColumnModel().getColumn(ASCII_COLUMN).setPreferredWidth(charWidth * (BYTES_PER_ROW + 4));

		setLayout(new BorderLayout());
		add(new JScrollPane(this.table), BorderLayout.CENTER);
	}

	/**
	 * Shows the bytes and edits them in place, in the array given; readOnly stops editing.
	 */
	public void setData(byte[] data, boolean readOnly)
	{
		DebugLog.log("");
		// A null array becomes an empty one, which gives zero rows.
		this.data = data == null ? new byte[0] : data;
		this.readOnly = readOnly;
		// Clears the highlight so a match found in earlier data is not painted over the new bytes.
		this.matchStart = -1;
		this.matchEnd = -1;
		// Makes the table ask again for the row count, which depends on the new length.
		this.model.fireTableDataChanged();
	}

	/**
	 * The bytes with the user's edits.
	 */
	public byte[] getBytes()
	{
		return this.data.clone();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		DebugLog.log("actionCmd=" + cmd);
		if ("Copy".equals(cmd))
		{
			copy();
		}
		else if ("Find".equals(cmd))
		{
			find(true);
		}
		else if ("FindNext".equals(cmd))
		{
			// FindNext prompts only when no search text has been entered yet; otherwise it repeats
			// the last one.
			find(this.lastFind == null);
		}
	}

	/**
	 * Index of the byte in a cell, or -1 for the offset and ASCII columns and past the end.
	 */
	private int byteIndex(int row, int column)
	{
		// Example: row 2, column 5 gives 2 * 16 + 5 - 1 = 36; with a 20-byte array, row 1 column 6
		// gives 21, which is past the end, so it returns -1.
		if (column < 1 || column > BYTES_PER_ROW)
		{
			return -1;
		}
		int index = row * BYTES_PER_ROW + column - 1;
		return index < this.data.length ? index : -1;
	}

	/**
	 * Copies the selected bytes, from the first to the last selected one, as hex pairs. A selected
	 * ASCII cell stands for its whole row.
	 */
	private void copy()
	{
		int first = Integer.MAX_VALUE;
		int last = -1;
		for (int row : this.table.getSelectedRows())
		{
			for (int column : this.table.getSelectedColumns())
			{
				if (!this.table.isCellSelected(row, column))
				{
					continue;
				}
				int from = byteIndex(row, column);
				int to = from;
				// An ASCII cell covers its whole row, cut at the array end; with 20 bytes, row 1
				// gives bytes 16 to 19.
				if (column == ASCII_COLUMN)
				{
					from = row * BYTES_PER_ROW;
					to = Math.min(from + BYTES_PER_ROW, this.data.length) - 1;
				}
				if (from >= 0)
				{
					first = Math.min(first, from);
					last = Math.max(last, to);
				}
			}
		}
		// Nothing selected, or only offset cells and cells past the end: nothing is copied.
		if (last < 0)
		{
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = first; i <= last; i++)
		{
			if (sb.length() > 0)
			{
				sb.append(' ');
			}
			// Masking with 0xFF makes negative bytes print as two digits, so -1 gives "FF" and not
			// "FFFFFFFF".
			sb.append(String.format("%02X", Integer.valueOf(this.data[i] & 0xFF)));
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
	}

	/**
	 * Searches the bytes for the text (platform charset), after the selected byte and then from
	 * the start, and marks the match.
	 */
	private void find(boolean ask)
	{
		if (ask)
		{
			String input = TextEditorPanel.askFind(this.owner, this.messages, this.lastFind);
			if (input == null)
			{
				return;
			}
			this.lastFind = input;
		}
		// Encodes the search text with the platform charset, so only bytes in that encoding can
		// match.
		byte[] what = this.lastFind.getBytes();

		int from = 0;
		int row = this.table.getSelectedRow();
		int column = this.table.getSelectedColumn();
		if (row >= 0 && column >= 0)
		{
			// The search starts one byte after the selected byte, so a repeat search moves past
			// the current match. Offset, ASCII and past-end cells give -1, so the search starts at
			// row * 16 + 1; for example, row 2, column 5 gives byte 36 and starts at 37.
			from = Math.max(byteIndex(row, column), row * BYTES_PER_ROW) + 1;
		}
		int index = indexOf(what, from);
		if (index < 0)
		{
			index = indexOf(what, 0);
		}
		if (index < 0)
		{
			TextEditorPanel.notFound(this.owner, this.messages, this.lastFind);
			return;
		}
		this.matchStart = index;
		this.matchEnd = index + what.length;
		// Selects the first matched byte's cell; for example, index 37 goes to row 2, column 37 %
		// 16 + 1 = 6.
		this.table.changeSelection(index / BYTES_PER_ROW, index % BYTES_PER_ROW + 1, false, false);
		this.table.repaint();
	}

	private int indexOf(byte[] what, int from)
	{
		outer:
		for (int i = from; i <= this.data.length - what.length; i++)
		{
			for (int k = 0; k < what.length; k++)
			{
				if (this.data[i + k] != what[k])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private class HexTableModel extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			// Rounds up so a partial last row is shown; 20 bytes give (20 + 15) / 16 = 2 rows, and
			// 0 bytes give 0 rows.
			return (HexEditorPanel.this.data.length + BYTES_PER_ROW - 1) / BYTES_PER_ROW;
		}

		@Override
		public int getColumnCount()
		{
			return BYTES_PER_ROW + 2;
		}

		@Override
		public String getColumnName(int column)
		{
			if (column == 0)
			{
				return HexEditorPanel.this.messages.getString("lbl.offset");
			}
			if (column == ASCII_COLUMN)
			{
				return "ASCII";
			}
			// Byte columns are headed "00" to "0F", the position of the byte within its row.
			return String.format("%02X", Integer.valueOf(column - 1));
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			byte[] bytes = HexEditorPanel.this.data;
			if (column == 0)
			{
				// The offset of the row's first byte; row 3 shows "00000030".
				return String.format("%08X", Integer.valueOf(row * BYTES_PER_ROW));
			}
			if (column == ASCII_COLUMN)
			{
				StringBuilder sb = new StringBuilder();
				for (int i = row * BYTES_PER_ROW; i < Math.min((row + 1) * BYTES_PER_ROW, bytes.length); i++)
				{
					int b = bytes[i] & 0xFF;
					// Only printable ASCII, 0x20 to 0x7E, is shown as itself; every other byte is
					// shown as '.'.
					sb.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
				}
				return sb.toString();
			}
			int index = byteIndex(row, column);
			return index < 0 ? "" : String.format("%02X", Integer.valueOf(bytes[index] & 0xFF));
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return !HexEditorPanel.this.readOnly && byteIndex(row, column) >= 0;
		}

		/**
		 * Takes one or two hex digits; anything else leaves the byte as it was.
		 */
		@Override
		public void setValueAt(Object value, int row, int column)
		{
			String text = value == null ? "" : value.toString().trim();
			// Accepts one or two hex digits in either case; for example, "a" gives 10 and "ff"
			// gives (byte) 255, which is -1.
			if (!text.matches("[0-9A-Fa-f]{1,2}"))
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			// JTable calls setValueAt only on cells isCellEditable accepted, so the index here is
			// never -1.
			int index = byteIndex(row, column);
			byte b = (byte) Integer.parseInt(text, 16);
			// An unchanged value returns early, so the listener is not asked to enable saving.
			if (HexEditorPanel.this.data[index] == b)
			{
				return;
			}
			HexEditorPanel.this.data[index] = b;
			// Updating the whole row also redraws its ASCII cell, which shows the changed byte.
			fireTableRowsUpdated(row, row);
			if (HexEditorPanel.this.listener != null)
			{
				HexEditorPanel.this.listener.actionPerformed(new ActionEvent(HexEditorPanel.this, ActionEvent.ACTION_PERFORMED, "EnableSaveQ"));
			}
		}
	}

	/**
	 * Greys the offset column and marks the bytes of the last match.
	 */
	private class HexCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
		{
			// The same renderer component is reused for every cell. Alignment and, for unselected
			// cells, the background are therefore set on every call, or a cell would keep the
			// previous cell's settings; selected cells keep the selection colour set by super.
			super.getTableCellRendererComponent(t, value, selected, focus, row, column);
			setHorizontalAlignment(column == ASCII_COLUMN ? LEFT : CENTER);
			if (!selected)
			{
				int index = byteIndex(row, column);
				if (index >= HexEditorPanel.this.matchStart && index < HexEditorPanel.this.matchEnd)
				{
					setBackground(MATCH_COLOR);
				}
				else
				{
					setBackground(column == 0 ? t.getTableHeader().getBackground() : t.getBackground());
				}
			}
			return this;
		}
	}
}
