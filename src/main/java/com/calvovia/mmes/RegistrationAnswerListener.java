/*
 * Reads the answer from frame.dialogHolder: answer 0 opens the registration screen via
 * showRegistration, and any other answer shuts the frame down.
 */
package com.calvovia.mmes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RegistrationAnswerListener implements ActionListener {
	
	final RegistrationAction owner;
	
	RegistrationAnswerListener(RegistrationAction owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		
		if (owner.frame.dialogHolder.getAnswer() == 0) {
			owner.frame.showRegistration();
		}
		else {
			// exit MMES
			owner.frame.shutdown();
		}
	}

}
