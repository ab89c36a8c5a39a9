package com.calvovia.mmes;

import com.calvovia.common.gui.dialog.MessageDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Same steps as PreferencesSavedListener, reaching the frame through the owning PreferencesAction:
 * dialog first, then the window rebuilt with false.
 */
class PreferencesDialogListener implements ActionListener {
	
	final PreferencesAction owner;
	
	PreferencesDialogListener(PreferencesAction owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		final String msg = owner.frame.messages.getString("popup.preferencessaved");
		String tabTitle = owner.frame.messages.getString("popup.preferencestitle");
		
		new MessageDialog(owner.frame, msg, tabTitle, JOptionPane.INFORMATION_MESSAGE, null);
		owner.frame.refreshLayout(false);
	}

}
