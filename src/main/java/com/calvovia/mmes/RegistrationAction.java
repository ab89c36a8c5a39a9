/*
 * Swing action that shows a confirm dialog asking the registration question. The dialog is kept in
 * frame.dialogHolder so that RegistrationAnswerListener can read the answer when the dialog
 * reports back.
 */
package com.calvovia.mmes;

import com.calvovia.common.gui.dialog.ConfirmDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RegistrationAction extends AbstractAction {
	
	final MainWindow frame;
	
	RegistrationAction(MainWindow frame) {
		super();
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		frame.dialogHolder = new ConfirmDialog(frame, frame.messages.getString("mmes.popup.registrationquestion"), 
			frame.messages.getString("popup.warning"), 0, new RegistrationAnswerListener(this));
	}

}
