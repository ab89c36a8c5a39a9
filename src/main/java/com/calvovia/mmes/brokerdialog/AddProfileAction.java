/*
 * Confirms the new-group input: on OK it trims the typed name and shows a warning for an empty
 * name, for a name containing a semicolon, or for a name already known to the database. A new name
 * is inserted into the database and added to the broker panel when one exists.
 */
package com.calvovia.mmes.brokerdialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import com.calvovia.common.gui.dialog.MessageDialog;

class AddProfileAction extends AbstractAction
{
	final OpenTopicDialog dialog;

	AddProfileAction(OpenTopicDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event)
	{
		// Only OK goes on. Any other choice leaves everything unchanged.
		if (this.dialog.addGroupDialog.getSelectedOption() == JOptionPane.OK_OPTION) {
			// Trimming means a name of only spaces counts as empty, and surrounding spaces are
			// never stored.
			String str = this.dialog.addGroupDialog.getInputText().trim();
			char c = ';';
			if ("".equals(str)) {
				new MessageDialog(this.dialog.frame, this.dialog.messages.getString("popup.specifynewcommprofilename"), this.dialog.messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
			}
			else if (str.indexOf(c) != -1) {
				new MessageDialog(this.dialog.frame, "NO semi-colons \";\" ", this.dialog.messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
			}
			else if (this.dialog.database.getGroupId(str) == -1) {
				this.dialog.database.insertGroup(str);

				if (this.dialog.brokerPanel != null) {
					this.dialog.brokerPanel.addGroup(str);
				}

			}
			else
				new MessageDialog(this.dialog.frame, this.dialog.messages.getString("popup.uniquegroupname"), this.dialog.messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
		}
	}
}
