/*
 * Swing action run when the add-group dialog closes with OK. It trims the entered name and warns
 * instead of saving when the name is empty or contains a semicolon. Otherwise it inserts the name
 * into queueManagerStore only if getGroupId returns -1, and also adds it to preferredGroupPanel
 * when that panel exists. A name already in the store gets a uniqueness warning.
 */
package com.calvovia.mmes;

import com.calvovia.common.gui.dialog.MessageDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class AddProfileAction extends AbstractAction {
	
	final MainWindow frame;
	
	AddProfileAction(MainWindow frame) {
		super();
		this.frame = frame;
	}
		
	@Override
	public void actionPerformed(ActionEvent evt) {
		int rc = frame.addGroupDialog.getResult();
		// OK is the only result acted upon; any other result does nothing.
		if (rc == JOptionPane.OK_OPTION) {
			String answer = frame.addGroupDialog.getGroupName().trim();
			// Because of the trim, a name of only spaces such as "   " counts as empty.
			if ("".equals(answer)) {																								
				final String msg = frame.messages.getString("popup.specifynewcommprofilename");
				String tabTitle = frame.messages.getString("popup.warning");
				new MessageDialog(frame, msg, tabTitle, JOptionPane.INFORMATION_MESSAGE, null);
			}	
			else {
				if (answer.indexOf(';') != -1) {
					final String msg = "NO semi-colons \";\" ";
					String tabTitle = frame.messages.getString("popup.warning");
					new MessageDialog(frame, msg, tabTitle, JOptionPane.INFORMATION_MESSAGE, null);
					// Returning here means a name like "a;b" is never looked up or inserted.
					return;
				}
				if (frame.queueManagerStore.getGroupId(answer) == -1) {
					frame.queueManagerStore.insertGroup(answer);
					if (frame.preferredGroupPanel != null) {
						frame.preferredGroupPanel.addGroup(answer);
					}
				}	
				else {
					final String msg = frame.messages.getString("popup.uniquegroupname");
					String tabTitle = frame.messages.getString("popup.warning");
					new MessageDialog(frame, msg, tabTitle, JOptionPane.INFORMATION_MESSAGE, null);
				}
			}
		} 
	}

}
