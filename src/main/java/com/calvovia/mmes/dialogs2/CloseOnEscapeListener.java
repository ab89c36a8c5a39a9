/*
 * Closes the topic list dialog through its closeDialog method when an Escape character is typed on
 * the component this listener is attached to.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CloseOnEscapeListener extends KeyAdapter {
	final ListOfTopicDialog dialog;

	CloseOnEscapeListener(ListOfTopicDialog dialog) {
		this.dialog = dialog;
	}
	
	public void keyTyped(KeyEvent e) {
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
        {
    		dialog.closeDialog();
        }
	}
}
