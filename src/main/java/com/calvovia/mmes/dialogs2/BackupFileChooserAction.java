package com.calvovia.mmes.dialogs2;

import com.calvovia.common.gui.dialog.MessageDialog;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class BackupFileChooserAction extends AbstractAction {

	final BackupDialog dialog; 
	
    BackupFileChooserAction(BackupDialog backupDialog) {
		this.dialog = backupDialog;
	}

	/**
	 * The extension check here is case-insensitive, like the filter. The last directory is stored
	 * only for an accepted file. The chooser reference is cleared either way, so the next browse
	 * builds a new one.
	 */
	public void actionPerformed( ActionEvent event ) {
    	String file_name = dialog.fileChooser.getSelectedFile().getAbsolutePath();
    	if (file_name.trim().toLowerCase(Locale.ROOT).endsWith(".mqtsdb")) {
        	dialog.fileNameField.setText(dialog.fileChooser.getSelectedFile().getAbsolutePath());
        	dialog.settings.setLastDirectory(dialog.fileChooser.getCurrentDirectory().toString());
    	}
    	else {
        	new MessageDialog(dialog, dialog.bundle.getString("dialog.invalidfileextension") + " " + 
  		                   file_name.trim() + "\n" + 
  		                   dialog.bundle.getString("dialog.itmustendwithmqtormqsdb"), 
  		                   dialog.bundle.getString("popup.error"), 
  		                   JOptionPane.ERROR_MESSAGE, 
  		                   null);
    	}
    	dialog.fileChooser = null;
    }
}
