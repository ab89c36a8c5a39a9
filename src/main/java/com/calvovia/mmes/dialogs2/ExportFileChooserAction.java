/*
 * Copies the chosen file's absolute path into the export dialog, stores the chooser's directory as
 * the last directory, and clears the chooser so the next browse builds a new one; it does not
 * check the extension.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExportFileChooserAction extends AbstractAction {

	final ExportMessageDialog dialog; 
	
    ExportFileChooserAction(ExportMessageDialog exportMessageDialog) {
		this.dialog = exportMessageDialog;
	}

	public void actionPerformed( ActionEvent event ) {
    	dialog.fileNameField.setText(dialog.fileChooser.getSelectedFile().getAbsolutePath());
    	dialog.settings.setLastDirectory(dialog.fileChooser.getCurrentDirectory().toString());
    	dialog.fileChooser = null;
    }
}
