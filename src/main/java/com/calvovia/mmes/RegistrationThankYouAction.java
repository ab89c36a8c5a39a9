/*
 * Shows a thank-you message, refreshes the window title, re-enables the add-group and add-broker
 * items and rebuilds the broker dock, then checks the licence again.
 */
package com.calvovia.mmes;

import com.calvovia.common.gui.dialog.MessageDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RegistrationThankYouAction extends AbstractAction {
	
	final MainWindow frame;
	
	RegistrationThankYouAction(MainWindow frame) {
		super();
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		new MessageDialog(frame, frame.messages.getString("mmes.popup.thankyou"),
			frame.messages.getString("mmes.popup.thankyou"), 1, null);
		
		frame.updateTitle();
		frame.setTitle(frame.windowTitle);
		frame.addGroupItem.setEnabled(true);
		frame.addBrokerItem.setEnabled(true);
		frame.rebuildBrokerDock();
		
		// Runs after the items were enabled, so an unlicensed state ends with the add-group,
		// add-broker and refresh-broker items all disabled.
		if (frame.isLicensed() == false) {
			frame.addGroupItem.setEnabled(false);
			frame.addBrokerItem.setEnabled(false);
			frame.refreshBrokerItem.setEnabled(false);
		}
	}

}
