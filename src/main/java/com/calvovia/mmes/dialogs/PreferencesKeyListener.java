package com.calvovia.mmes.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PreferencesKeyListener extends KeyAdapter
{
    final PreferencesDialog dialog;

    PreferencesKeyListener(PreferencesDialog param_dialog)
    {
    	super();
        dialog = param_dialog;
    }

    /**
     * Closes the preferences dialog when the ESC key is pressed.
     *
     * @param e KeyEvent
     */
    public void keyTyped(KeyEvent e)
    {
        // Closes without saving anything.
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
        {
            dialog.closeDialog();
        }
    }
}
