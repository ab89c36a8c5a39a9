/*
 * Sends the window's close request to the topic list dialog's closeDialog, so the owner is
 * re-enabled before the dialog is hidden.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseOnWindowListener extends WindowAdapter {
	final ListOfTopicDialog dialog;

	CloseOnWindowListener(ListOfTopicDialog dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent e) {
        dialog.closeDialog();
    }
}
