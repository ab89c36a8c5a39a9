package com.calvovia.common.gui.docking;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

import bibliothek.gui.dock.common.action.CButton;

/**
 * A DockingFrames toolbar button that carries an action command. A click sends the listener an
 * ActionEvent whose source is this button and whose command is the button's command, so a window
 * can serve its toolbar and its menus with one actionPerformed.
 */
public class ToolbarButton extends CButton
{
	private final String command;
	private final ActionListener listener;

	public ToolbarButton(String text, Icon icon, String actionCommand, boolean enabled, ActionListener listener)
	{
		super(text, icon);
		DebugLog.log("");
		this.command = actionCommand;
		this.listener = listener;
		setTooltip(text);
		setEnabled(enabled);
	}

	public String getCommand()
	{
		return command;
	}

	public String getActionCommand()
	{
		return command;
	}

	@Override
	protected void action()
	{
		DebugLog.log(command);
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
	}
}
