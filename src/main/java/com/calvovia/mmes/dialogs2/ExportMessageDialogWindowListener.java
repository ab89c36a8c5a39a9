/*
 * Routes the export window's close request through the dialog's close method, so the owner is
 * re-enabled before the dialog is hidden.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExportMessageDialogWindowListener extends WindowAdapter {

		final ExportMessageDialog dialog; 

	    ExportMessageDialogWindowListener( ExportMessageDialog exportMessageDialog ) {
			super();
			this.dialog = exportMessageDialog;
		}

	    public void windowClosing(WindowEvent e) {
	    	dialog.close();
	    }
}
