package com.calvovia.common.swing.renderers;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

/**
 * The row renderer of a topic without wildcards: every cell in the given font, normally the fixed
 * width font of the preferences.
 */
public class FontCellRenderer extends RowRenderer
{
	private static final long serialVersionUID = 1L;

	private final Font font;

	public FontCellRenderer(String fontName, Integer size)
	{
		DebugLog.log(fontName + " " + size);
		font = new Font(fontName, Font.PLAIN, size.intValue());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setFont(font);
		return this;
	}
}
