package com.calvovia.common.gui.table;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.ComponentOrientation;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer that follows the reading direction: left aligned and left-to-right, or
 * right aligned and right-to-left. Without an argument it takes the direction of the default
 * locale.
 */
public class OrientationCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public OrientationCellRenderer()
	{
		this(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight());
	}

	public OrientationCellRenderer(boolean leftToRight)
	{
		DebugLog.log("");
		setHorizontalAlignment(leftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT);
		setComponentOrientation(leftToRight ? ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT);
	}
}
