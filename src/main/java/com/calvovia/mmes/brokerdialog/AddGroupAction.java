/*
 * Callback that an input dialog runs once the user has answered the new-group prompt. It reads the
 * answer from the owning TopicSelectDialog's popup and rejects an empty name, a name with a
 * semicolon, or a name the broker database already knows, showing a warning for each. Otherwise it
 * stores the group in the database and then adds it to the on-screen broker tree.
 */
package com.calvovia.mmes.brokerdialog;

import com.calvovia.common.gui.dialog.MessageDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class AddGroupAction extends AbstractAction
{
	final TopicSelectDialog gui;
	
	AddGroupAction( TopicSelectDialog dialog )
	{
		gui = dialog;
	}
	
    public void actionPerformed(ActionEvent e)
    {
        // OK means the user confirmed the input dialog
        if (gui.addGroupPopup.getResult() == JOptionPane.OK_OPTION)
        {
            // Trimming first means a name made only of spaces counts as empty and is rejected.
            String newGroupName = gui.addGroupPopup.getInputText().trim();

            char semiColon = ';';

            if ("".equals(newGroupName))
            {
                new MessageDialog(gui.parentFrame, gui.messages.getString("popup.specifynewcommprofilename"), gui.messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
            }
            else if (newGroupName.indexOf(semiColon) != -1)
            {
                new MessageDialog(gui.parentFrame, "NO semi-colons \";\" ", gui.messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
            }
            else
            {
                // A -1 from getGroupId is the only case treated as an unused name; the database is
                // written before the tree so the tree never shows a group the database lacks.
                if (gui.appConfig.getGroupId(newGroupName) == -1)
                {
                    gui.appConfig.insertGroup(newGroupName);
                    
                    if (gui.topicTree != null)
                    {
                        gui.topicTree.addGroup(newGroupName);
                    }
                }
                else
                {
                    new MessageDialog(gui.parentFrame, gui.messages.getString("popup.uniquegroupname"), gui.messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
                }
            }
        }
    }
}
