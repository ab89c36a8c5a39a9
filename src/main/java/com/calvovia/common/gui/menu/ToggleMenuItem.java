package com.calvovia.common.gui.menu;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * The check box counterpart of MenuItemFactory.createMenuItem, without an icon. In the format menu
 * of the message editor it is the "None" entry, whose action command is the format family
 * ("FixedWidth", "CSV" or "FIX").
 * The last two arguments are (selected, enabled): TabSelectAction passes (true, false) for a lone
 * "None" that is ticked but not choosable, (false, true) when a stored format was picked instead,
 * and (true, true) when formats exist but none matched.
 */
public class ToggleMenuItem extends JCheckBoxMenuItem
{
	private static final long serialVersionUID = 1L;

	public ToggleMenuItem(String text, ActionListener listener, String actionCommand, int mnemonic, int acceleratorKey,
			boolean selected, boolean enabled)
	{
		super(text, selected);
		DebugLog.log("");
		MenuItemFactory.setup(this, listener, actionCommand, mnemonic, acceleratorKey, enabled);
	}
}
