/*
 * Decides how to cut the selected rows, and runs only when owner.confirmDialog exists and was
 * answered yes. If any selected message is retained, it replaces that dialog with a
 * delete-retained confirmation that is given a new CopyMessagesAction, and returns. Otherwise it
 * calls CopyMessagesAction itself.
 */
package com.calvovia.mmes;

import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.mmes.model.PublishMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class CutMessageAction extends AbstractAction
{
    final MessagePanel owner;

	CutMessageAction(MessagePanel owner)
    {
    	super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // proceed only when a pending confirmation was answered with yes
        int result = JOptionPane.NO_OPTION;
        if(owner.confirmDialog != null)
        {
        	result = owner.confirmDialog.getResult();
        }
        if(result != JOptionPane.YES_OPTION)
        {
            return;
        }
        int row;
        boolean found_retained_msg = false;
	    int[] arr = owner.table.getSelectedRows();
        PublishMessage[] messages = new PublishMessage[arr.length];
        for (int i = 0; i < arr.length; i++) 
        {
            row = arr[i];
            messages[i] = owner.tableModel.getMessage(row);
            if (messages[i].isRetained())
            {
            	found_retained_msg = true;
            	// One retained message is enough, so the scan stops there and the later array
            	// slots stay null.
            	break;
            }
        }
        // -----------------------------
        // check to see if msg is retained
        // -----------------------------
        owner.confirmDialog = null;
        if(found_retained_msg)
        {
        	owner.confirmDialog = new ConfirmDialog(owner.frame, owner.bundle.getString("popup.deleteretainedmsg"), owner.bundle.getString("popup.delete"), JOptionPane.YES_NO_OPTION, new CopyMessagesAction(owner));
        	return;
        }
        new CopyMessagesAction(owner).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Cut_it"));
    }
}
