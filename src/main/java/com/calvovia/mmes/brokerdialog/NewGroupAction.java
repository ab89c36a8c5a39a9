/*
 * Runs when the new-group input dialog fires and acts only on OK, checking the trimmed name
 * against three rules before storing it: it must not be empty, must not contain a semicolon, and
 * must not already exist in the database. A valid name is inserted into the database and, when the
 * broker panel exists, added to that panel as well; each rejected name shows a warning instead.
 */
package com.calvovia.mmes.brokerdialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class NewGroupAction extends AbstractAction
{
	final BrokerStatusDialog owner;

	NewGroupAction(BrokerStatusDialog owner)
	{
		this.owner = owner;
	}
	
    @Override
    public void actionPerformed(ActionEvent e) 
    {    
        if (owner.groupNameDialog.getResult() == JOptionPane.OK_OPTION)
        {
            // Because of the trim, a name made only of spaces counts as empty.
            String n = owner.groupNameDialog.getText().trim();
            
            char semiColon = ';';
            
            if ("".equals(n)) //$NON-NLS-N$
            {
                new com.calvovia.common.gui.dialog.MessageDialog(owner.parentWindow, 
                		owner.messages.getString("popup.specifynewcommprofilename"), //$NON-NLS-1$
                		owner.messages.getString("popup.warning"), 
                		JOptionPane.INFORMATION_MESSAGE, null); //$NON-NLS-N$
            }
            else if (n.indexOf(semiColon) != -1)
            {
            	new com.calvovia.common.gui.dialog.MessageDialog(owner.parentWindow, 
            			"NO semi-colons \";\" ",  //$NON-NLS-N$
                		owner.messages.getString("popup.warning"), 
                		JOptionPane.INFORMATION_MESSAGE, null); //$NON-NLS-N$
            }
            else if (owner.database.getGroupId(n) == -1)
            {
            	owner.database.insertGroup(n);
                	// When no panel exists, only the database receives the group.
                	if (owner.brokerList != null)
                	{
                		owner.brokerList.addGroup(n);
                	}
            }            
            else
            {
                new com.calvovia.common.gui.dialog.MessageDialog(owner.parentWindow, 
                		owner.messages.getString("popup.uniquegroupname"), //$NON-NLS-1$
                		owner.messages.getString("popup.warning"), 
                		JOptionPane.INFORMATION_MESSAGE, null); //$NON-NLS-N$
            }
        }
    }
}
