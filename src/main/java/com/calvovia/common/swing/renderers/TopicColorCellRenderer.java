package com.calvovia.common.swing.renderers;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Color;

/**
 * The row renderer of a wildcard topic (with '#' or '+'): each concrete topic has its own colour
 * index 0 to 14, and its rows are painted in that colour.
 */
public class TopicColorCellRenderer extends RowRenderer
{
	private static final long serialVersionUID = 1L;

	public TopicColorCellRenderer()
	{
		DebugLog.log("");
	}

	@Override
	protected Color getMarkerColor(int marker)
	{
		return MARKER_COLORS[marker % MARKER_COLORS.length];
	}
}
