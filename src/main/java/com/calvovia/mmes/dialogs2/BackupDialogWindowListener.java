/*
 * Sends the window's close request through the dialog's close method, which re-enables the owner
 * and hides the dialog.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BackupDialogWindowListener extends WindowAdapter {

		final BackupDialog dialog; 

		BackupDialogWindowListener( BackupDialog backupDialog ) {
			super();
			this.dialog = backupDialog;
		}

	    public void windowClosing(WindowEvent e) {
	    	dialog.close();
	    }
}
