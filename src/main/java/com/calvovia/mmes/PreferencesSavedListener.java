package com.calvovia.mmes;

import com.calvovia.shared.client.dialog.MessageDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Confirms saved preferences with a dialog, then reloads the logging setup with false.
 */
class PreferencesSavedListener implements ActionListener {
	
	final MainWindow frame;
	
	PreferencesSavedListener(MainWindow frame) {
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		final String msg = frame.messages.getString("popup.preferencessaved");
		String tabTitle = frame.messages.getString("popup.preferencestitle");
		final int type = 1;
		
		new MessageDialog(frame, msg, tabTitle, type, null);
		
		// Logging is reloaded only after the dialog has been created.
		frame.reloadLoggingSetup(false);
	}

}
