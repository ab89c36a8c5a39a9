/*
 * Handles the window system's close request by calling finishClose directly, so unsaved favorites
 * edits are dropped without the save prompt.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FavoritesWindowListener extends WindowAdapter
{
    final OrganizeFavoritesDialog dialog;

    FavoritesWindowListener(final OrganizeFavoritesDialog param_dialog)
    {
    	super();
        dialog = param_dialog;
    }

    public void windowClosing(final WindowEvent windowEvent)
    {
        dialog.finishClose();
    }
}
