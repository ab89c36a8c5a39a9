/*
 * Handles mouse clicks on the favorites table. A single click only refreshes the move buttons. A
 * double click on a selected row opens it the same way the Open button does: it records the row,
 * notifies openListener and then requests close.
 */
package com.calvovia.mmes.dialogs;

import com.calvovia.mmes.broker2.ConnectionEntry;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FavoritesMouseListener extends MouseAdapter
{
    final OrganizeFavoritesDialog dialog;

    FavoritesMouseListener(final OrganizeFavoritesDialog param_dialog)
    {
    	super();
        dialog = param_dialog;
    }

    public void mouseClicked(final MouseEvent event)
    {
        if (event.getClickCount() < 2)
        {
            // With fewer than two rows a single click changes nothing, since updateMoveButtons
            // would disable both move buttons anyway.
            if (dialog.table.getRowCount() < 2)
            {
            }
            else
            {
                dialog.updateMoveButtons();
            }
            return;
        }

        if (dialog.table.getSelectedRow() < 0)
        {
        }
        else
        {
            // Column 2 holds the broker name and column 1 the ConnectionEntry itself, as
            // createTable fills each row.
            dialog.selectedName = (String)dialog.table.getValueAt(dialog.table.getSelectedRow(), 2);
            dialog.selectedEntry = (ConnectionEntry)dialog.table.getValueAt(dialog.table.getSelectedRow(), 1);

            if (dialog.openListener != null)
            {
                dialog.openListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OrganizeFavoritesDialog"));
            }

            dialog.requestClose();
        }
    }
}
