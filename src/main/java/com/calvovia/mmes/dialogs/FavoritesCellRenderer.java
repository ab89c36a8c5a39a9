/*
 * Renders the favorites table's text cells by passing each value unchanged to the default
 * renderer, and keeps a reference to the owning dialog.
 */
package com.calvovia.mmes.dialogs;

import javax.swing.table.DefaultTableCellRenderer;

class FavoritesCellRenderer extends DefaultTableCellRenderer
{
    final OrganizeFavoritesDialog dialog;

    FavoritesCellRenderer(final OrganizeFavoritesDialog param_dialog)
    {
    	super();
        dialog = param_dialog;
    }

    public void setValue(final Object value)
    {
        super.setValue(value);
    }
}
