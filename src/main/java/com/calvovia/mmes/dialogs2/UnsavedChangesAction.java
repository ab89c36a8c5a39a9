package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UnsavedChangesAction extends AbstractAction {
    final TopicsDialog owner;

    UnsavedChangesAction(TopicsDialog owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent e) {
        // Result 0 saves, and saveTopics already hides the dialog. Any other result hides without
        // saving, so the table keeps its edits and modified stays true.
        if (owner.unsavedChangesDialog.getResult() == 0) {
            owner.saveTopics();
        }
        // Clear the dialog before hiding.
        owner.unsavedChangesDialog = null;
        owner.hideDialog();
    }
}
