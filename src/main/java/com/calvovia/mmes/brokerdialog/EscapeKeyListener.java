/*
 * Closes a TopicMaskDialog when Escape is typed in a component that carries this listener, and
 * submits the topic when Enter is typed on that dialog's go button.
 */
package com.calvovia.mmes.brokerdialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EscapeKeyListener extends KeyAdapter {

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Data declarations                                                     */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	final TopicMaskDialog owner;

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Constructors                                                          */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
    EscapeKeyListener(TopicMaskDialog parent) {
		// Kept so keyTyped can reach the dialog's closeDialog, submitTopic and goButton.
		owner = parent;
	}

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Methods                                                               */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	@Override
	public void keyTyped(KeyEvent evt) {
		// keyTyped reports Escape as a char rather than a key code.
		if (evt.getKeyChar() == KeyEvent.VK_ESCAPE) {
			owner.closeDialog();
		}

        // This check is independent of the Escape test. Only Enter ('\n') typed while the go
        // button is the event source submits, so Enter in any other component using this listener
        // does nothing here.
        if (evt.getSource() == owner.goButton) {
			if (evt.getKeyChar() == '\n') {
				owner.submitTopic();
			}
        } 
	}
}
