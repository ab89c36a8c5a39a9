package com.calvovia.common.gui.menu;

import com.calvovia.AppResources;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Builds the menu items of every menu: text, optional icon (a path under com/calvovia), listener,
 * action command, mnemonic and a platform shortcut (Ctrl or Cmd plus the key). A mnemonic or key
 * of 0 (or VK_UNDEFINED) means none.
 */
public final class MenuItemFactory
{
	private MenuItemFactory()
	{
	}

	public static JMenuItem createMenuItem(String text, String iconPath, ActionListener listener, String actionCommand,
			int mnemonic, int acceleratorKey, boolean enabled)
	{
		DebugLog.log("");
		JMenuItem item = new JMenuItem(text);
		if (iconPath != null)
		{
			item.setIcon(new ImageIcon(AppResources.class.getResource(iconPath)));
		}
		setup(item, listener, actionCommand, mnemonic, acceleratorKey, enabled);
		return item;
	}

	public static JMenuItem create(String text, String iconPath, ActionListener listener, String actionCommand,
			int mnemonic, int acceleratorKey, boolean enabled)
	{
		return createMenuItem(text, iconPath, listener, actionCommand, mnemonic, acceleratorKey, enabled);
	}

	public static JMenuItem createTextMenuItem(String text, ActionListener listener, String actionCommand,
			int mnemonic, int acceleratorKey, boolean enabled)
	{
		return createMenuItem(text, null, listener, actionCommand, mnemonic, acceleratorKey, enabled);
	}

	/**
	 * The settings shared with ToggleMenuItem.
	 */
	static void setup(JMenuItem item, ActionListener listener, String actionCommand, int mnemonic, int acceleratorKey,
			boolean enabled)
	{
		item.setActionCommand(actionCommand);
		item.addActionListener(listener);
		if (mnemonic != 0)
		{
			// As a char, so that a lower-case letter such as text.charAt(0) maps to its key.
			item.setMnemonic((char) mnemonic);
		}
		if (acceleratorKey != 0)
		{
			item.setAccelerator(KeyStroke.getKeyStroke(acceleratorKey, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		}
		item.setEnabled(enabled);
	}
}
