/*
 * Sends the import dialog's window close button through closeDialog, which hides it and re-enables
 * the owner without notifying the listener.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportFileDialogWindowListener extends WindowAdapter {
	final ImportFileDialog dialog;

	ImportFileDialogWindowListener(ImportFileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.closeDialog();
	}
}
