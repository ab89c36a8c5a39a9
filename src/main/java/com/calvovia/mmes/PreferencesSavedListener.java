package com.calvovia.mmes;

import com.calvovia.common.gui.dialog.MessageDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Confirms saved preferences with a dialog, then rebuilds the window from them with false.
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
		new MessageDialog(frame, msg, tabTitle, JOptionPane.INFORMATION_MESSAGE, null);
		
		// The window is rebuilt from the saved preferences only after the dialog has been created.
		frame.refreshLayout(false);
	}

}
