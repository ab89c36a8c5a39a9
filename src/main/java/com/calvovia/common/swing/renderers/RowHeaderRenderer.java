package com.calvovia.common.swing.renderers;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Draws the row numbers beside the message table like table header cells. The number of entry i
 * is i + 1 in order 'A' (ascending) and rowCount - i in order 'D' (descending, newest message on
 * top), matching the table's order.
 */
public class RowHeaderRenderer extends JLabel implements ListCellRenderer<Object>
{
	private static final long serialVersionUID = 1L;

	private final JTable table;
	private final char order;

	public RowHeaderRenderer(JTable table, char order)
	{
		DebugLog.log("order=" + order);
		this.table = table;
		this.order = order;
		JTableHeader header = table.getTableHeader();
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(SwingConstants.CENTER);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		int number = order == 'D' ? table.getRowCount() - index : index + 1;
		setText(Integer.toString(number));
		setFont(list.getFont());
		return this;
	}
}
