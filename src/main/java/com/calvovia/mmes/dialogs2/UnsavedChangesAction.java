package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class UnsavedChangesAction extends AbstractAction {
    final TopicsDialog owner;

    UnsavedChangesAction(TopicsDialog owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent e) {
        // Yes saves, and saveTopics already hides the dialog. Any other result hides without
        // saving, so the table keeps its edits and modified stays true.
        if (owner.unsavedChangesDialog.getResult() == JOptionPane.YES_OPTION) {
            owner.saveTopics();
        }
        // Clear the dialog before hiding.
        owner.unsavedChangesDialog = null;
        owner.hideDialog();
    }
}
