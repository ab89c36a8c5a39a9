/*
 * Escape typed on a tab button closes the whole preferences dialog through the panel's owner;
 * '\033' is the Escape character.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TabEscapeKeyListener extends KeyAdapter
{
	final NavigationPanel panel;

	TabEscapeKeyListener(NavigationPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		if (e.getKeyChar() == '\033')
		{
			panel.owner.closeDialog();
		}
	}
}
