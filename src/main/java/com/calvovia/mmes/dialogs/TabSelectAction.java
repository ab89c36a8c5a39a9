/*
 * Action behind each preferences tab button: it gives the button the tab's label and icon and,
 * when fired, swaps the tab's page into the navigation panel through showComponent.
 */
package com.calvovia.mmes.dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import com.calvovia.common.gui.util.DebugLog;

class TabSelectAction extends AbstractAction
{
	final Component component;
	final NavigationPanel panel;

	TabSelectAction(NavigationPanel panel, String name, Icon icon, Component c)
	{
		super(name, icon);

		this.panel = panel;
		this.component = c;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		DebugLog.log("actionPerformed - showIt"); //$NON-NLS-1$
		panel.showComponent(component);
	}
}
