/*
 * Swing action behind each broker icon toggle button. When the button is pressed, it copies the
 * button's action command, which is the icon file name, into the owning connection panel's
 * selectedIcon.
 */
package com.calvovia.mmes.connection.ui;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/*
 * This Action will get the button that was pressed and save
 * that name.
 */
class BrokerIconAction extends AbstractAction
{
	final BrokerIconPanel panel;
	
	BrokerIconAction(BrokerIconPanel theBrokerIconPanel, String theText, Icon theIcon)
	{
		super(theText, theIcon);
		this.panel = theBrokerIconPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent theEvent)
	{
		DebugLog.log("actionPerformed - showIt getActionCommand=" + theEvent.getActionCommand() + " ");
		// Trimming keeps surrounding spaces out of the stored name, which the icon loaders later
		// compare case-insensitively against file names.
		panel.owner.selectedIcon = theEvent.getActionCommand().trim();
	}
}
