package com.calvovia.common.gui.menu;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.ui.formats.definitions.FixedWidthFormat;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * A check box entry of the message editor's format menu that carries one stored user format: a
 * fixed-width format, or a delimited format of the CSV or the FIX family. Its label and action
 * command are the format's name.
 */
public class FormatMenuItem extends JCheckBoxMenuItem
{
	private static final long serialVersionUID = 1L;

	private final FixedWidthFormat fixedWidthFormat;
	private final DelimitedFormat delimitedFormat;
	private final boolean csv;

	public FormatMenuItem(FixedWidthFormat format, ActionListener listener, boolean enabled)
	{
		this(format.getName(), format, null, false, listener, enabled);
	}

	/**
	 * @param isCsv true for a CSV format, false for a FIX format
	 */
	public FormatMenuItem(DelimitedFormat format, ActionListener listener, boolean enabled, boolean isCsv)
	{
		this(format.getName(), null, format, isCsv, listener, enabled);
	}

	private FormatMenuItem(String name, FixedWidthFormat fixedWidth, DelimitedFormat delimited, boolean isCsv,
			ActionListener listener, boolean enabled)
	{
		super(name);
		DebugLog.log("");
		fixedWidthFormat = fixedWidth;
		delimitedFormat = delimited;
		csv = isCsv;
		setActionCommand(name);
		addActionListener(listener);
		setEnabled(enabled);
	}

	public boolean isFixedWidth()
	{
		return fixedWidthFormat != null;
	}

	public boolean isCsv()
	{
		return delimitedFormat != null && csv;
	}

	public boolean isFix()
	{
		return delimitedFormat != null && !csv;
	}

	public FixedWidthFormat getFixedWidthFormat()
	{
		return fixedWidthFormat;
	}

	public DelimitedFormat getDelimitedFormat()
	{
		return delimitedFormat;
	}
}
