package com.calvovia.mmes.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key handling shared by the favorites dialog, its table and its buttons.
 */
class FavoritesKeyListener extends KeyAdapter
{
    final OrganizeFavoritesDialog dialog;

    FavoritesKeyListener(final OrganizeFavoritesDialog param_dialog)
    {
    	super();
        dialog = param_dialog;
    }

    public void keyTyped(final KeyEvent keyEvent)
    {
        // Escape goes through requestClose, so unsaved edits still prompt. Enter closes
        // only when the Close button has focus.
        if (keyEvent.getKeyChar() == KeyEvent.VK_ESCAPE)
        {
            dialog.requestClose();
        }
        else
        if (keyEvent.getSource() == dialog.closeButton)
        {
           if (keyEvent.getKeyChar() == '\n')
           {
               dialog.requestClose();
           }
        }
    }
}
