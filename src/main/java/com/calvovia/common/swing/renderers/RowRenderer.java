package com.calvovia.common.swing.renderers;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The message table's cell renderer. Each row has a marker, a colour index 0 to 14 kept by the
 * message panel; an unselected row is painted in its marker's colour. Marker 0 means the plain
 * table background here; TopicColorCellRenderer gives marker 0 a colour too.
 */
public class RowRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	/** The 15 row colours, light enough for black text. */
	protected static final Color[] MARKER_COLORS = {
		new Color(204, 255, 204), new Color(204, 229, 255), new Color(255, 255, 204), new Color(255, 214, 204),
		new Color(229, 204, 255), new Color(204, 255, 255), new Color(255, 229, 204), new Color(229, 255, 204),
		new Color(255, 204, 229), new Color(214, 214, 255), new Color(255, 242, 179), new Color(191, 242, 217),
		new Color(242, 217, 191), new Color(217, 217, 217), new Color(255, 191, 255) };

	private int[] markers = new int[0];

	public RowRenderer()
	{
		DebugLog.log("");
	}

	public void setMarkers(int[] rowMarkers)
	{
		DebugLog.log("rows=" + rowMarkers.length);
		markers = rowMarkers;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected)
		{
			Color color = row < markers.length ? getMarkerColor(markers[row]) : null;
			setBackground(color != null ? color : table.getBackground());
		}
		return this;
	}

	/**
	 * The background of a row with this marker, or null for the table background.
	 */
	protected Color getMarkerColor(int marker)
	{
		return marker == 0 ? null : MARKER_COLORS[marker % MARKER_COLORS.length];
	}
}
