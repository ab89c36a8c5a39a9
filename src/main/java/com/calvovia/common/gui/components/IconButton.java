package com.calvovia.common.gui.components;

import com.calvovia.AppResources;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A dialog button with text, an optional icon (a path under com/calvovia), a fixed size, an enabled
 * state, a listener and an action command.
 */
public class IconButton extends JButton
{
	private static final long serialVersionUID = 1L;

	public IconButton(String text, ActionListener listener, String iconPath, Dimension size, boolean enabled, String actionCommand)
	{
		this(text, listener, size, enabled, actionCommand);
		DebugLog.log("");
		setIcon(new ImageIcon(AppResources.class.getResource(iconPath)));
	}

	/**
	 * The same button without an icon.
	 */
	public IconButton(String text, ActionListener listener, Dimension size, boolean enabled, String actionCommand)
	{
		super(text);
		DebugLog.log("");
		setPreferredSize(size);
		setMinimumSize(size);
		setEnabled(enabled);
		setActionCommand(actionCommand);
		addActionListener(listener);
	}
}
