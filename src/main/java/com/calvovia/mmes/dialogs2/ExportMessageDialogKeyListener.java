/*
 * Maps keys typed in the export dialog to its actions. Escape, or Enter on the Cancel button,
 * closes the dialog; Enter on Save or in the file-name field confirms; Enter on Browse opens the
 * chooser. Key characters are compared with VK_ESCAPE and VK_ENTER, whose values equal the Escape
 * and newline characters.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ExportMessageDialogKeyListener extends KeyAdapter {
	
	final ExportMessageDialog dialog; 
	
    ExportMessageDialogKeyListener(ExportMessageDialog exportMessageDialog) {
		super();
		this.dialog = exportMessageDialog;
	}

	public void keyTyped(KeyEvent keyEvent) {
    	if ( (keyEvent.getKeyChar() == KeyEvent.VK_ESCAPE) ||
    			( (keyEvent.getSource() == dialog.cancelButton) && 
    			  (keyEvent.getKeyChar() == KeyEvent.VK_ENTER))) {
    		dialog.close();
    	}
    	
    	if ( ( (keyEvent.getSource() == dialog.fileNameField) || 
    		 (keyEvent.getSource() == dialog.saveButton) ) && 
    	   (keyEvent.getKeyChar() == KeyEvent.VK_ENTER)) {
    		dialog.confirmSave();
    	}
    	
    	if ( (keyEvent.getSource() == dialog.browseButton) && (keyEvent.getKeyChar() == KeyEvent.VK_ENTER)) {
        	dialog.showFileChooser();
    	}
    }
}
