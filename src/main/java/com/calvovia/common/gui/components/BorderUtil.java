package com.calvovia.common.gui.components;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * Section helpers for MigLayout forms: a section header row (bold title followed by a line that
 * fills the rest of the row), and a titled border.
 */
public final class BorderUtil
{
	private BorderUtil()
	{
	}

	public static void addSeparator(JComponent panel, String title)
	{
		DebugLog.log(title);
		JLabel label = new JLabel(title);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		panel.add(label, "span, split 2, aligny center");
		panel.add(new JSeparator(), "growx, aligny center, wrap");
	}

	public static void addSection(JComponent panel, String title)
	{
		addSeparator(panel, title);
	}

	public static void addSectionTitle(JComponent panel, String title)
	{
		addSeparator(panel, title);
	}

	public static void titleBorder(JComponent panel, String title)
	{
		DebugLog.log(title);
		panel.setBorder(BorderFactory.createTitledBorder(" " + title + " "));
	}
}
