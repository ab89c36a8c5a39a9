/*
 * Swing action that opens a PreferencesDialog built from the frame's messages. It attaches a
 * PreferencesDialogListener bound to this action, so that listener reaches the frame through it.
 */
package com.calvovia.mmes;

import com.calvovia.mmes.dialogs.PreferencesDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PreferencesAction extends AbstractAction {
	
	final MainWindow frame;
	
	PreferencesAction(MainWindow frame) {
		super();
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		PreferencesDialog prefDialog = new PreferencesDialog(frame.messages, frame, null);
		prefDialog.setActionListener(new PreferencesDialogListener(this));
		prefDialog.setVisible(true);
	}

}
