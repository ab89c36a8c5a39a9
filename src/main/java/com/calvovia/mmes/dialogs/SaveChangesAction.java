/*
 * Acts on the answer stored in the dialog's confirmDialog: Yes saves the favorites. In every case
 * the field is cleared and finishClose then runs.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class SaveChangesAction extends AbstractAction
{
    final OrganizeFavoritesDialog dialog;

    SaveChangesAction(final OrganizeFavoritesDialog param_dialog)
    {
        dialog = param_dialog;
    }

    public void actionPerformed(final ActionEvent event)
    {
        if (dialog.confirmDialog.getResult() == JOptionPane.YES_OPTION)
        {
            dialog.saveChanges();
        }

        dialog.confirmDialog = null;
        dialog.finishClose();
    }
}
