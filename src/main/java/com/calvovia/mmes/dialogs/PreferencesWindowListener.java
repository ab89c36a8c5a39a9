/*
 * Handles the window system's close request by re-enabling the owner and hiding the dialog through
 * closeDialog, without saving any settings.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PreferencesWindowListener extends WindowAdapter
{
	final PreferencesDialog dialog;

	PreferencesWindowListener(PreferencesDialog param_dialog)
    {
		super();
    	dialog = param_dialog;
	}

    public void windowClosing(WindowEvent e) 
    { 
    	dialog.closeDialog();
    }
}
