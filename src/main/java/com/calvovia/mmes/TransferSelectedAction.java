/*
 * Gathers the messages of the selected rows, lowest row first, and starts a BackupSelectedMessages
 * job with the profile, file name and append flag from owner.backupDialog. That dialog must be set
 * before the action runs and is nulled afterwards, so each transfer needs a new one.
 */
package com.calvovia.mmes;

import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.export.BackupSelectedMessages;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

class TransferSelectedAction extends AbstractAction
{
    final MessagePanel owner;

	TransferSelectedAction(MessagePanel owner)
    {
    	super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        int row;
        int[] arr = owner.table.getSelectedRows();
        ArrayList list = new ArrayList();
        for (int i = 0; i < arr.length; i++) 
        {
            row = arr[i];
            PublishMessage pmsg = owner.tableModel.getMessage(row);
            list.add(pmsg);
        }
        new BackupSelectedMessages(owner.profile, list, owner.backupDialog.getFileName(), owner.backupDialog.isAppendMessages(), owner.bundle, owner.frame).start();
        owner.backupDialog = null;
    }
}
