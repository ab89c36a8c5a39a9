package com.calvovia.extras.menu;

import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenu;

/**
 * Adds the entries of the Tools menu that ToolsMenuBuilder does not cover. Today that is the
 * topic discovery window, the one tool window with its own tool code (DT) that ToolLauncher does
 * not start. Every action command added here is one that ExtraMenuCommands handles.
 */
public class ExtraMenuBuilder
{
	public ExtraMenuBuilder()
	{
		DebugLog.log("");
	}

	public void addMenuItems(JMenu menu, ActionListener listener)
	{
		DebugLog.log("");
		ResourceBundle messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
		menu.add(MenuItemFactory.createMenuItem(messages.getString("menu.discovertopics") + "...",
				"images/16/discover_green.png", listener, ExtraMenuCommands.DISCOVER_TOPICS, 0, 0, true));
	}
}
