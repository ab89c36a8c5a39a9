package com.calvovia.mmes;

import com.calvovia.mmes.broker2.ConnectionEntry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SessionLoadAction extends AbstractAction {
	
	final MainWindow frame;
	
	SessionLoadAction(MainWindow frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Entry and name are read before the dialog reference is cleared; openTopicByName receives
		// both.
		ConnectionEntry ce = frame.favoritesDialog.getSelectedEntry();
		String connectionName = frame.favoritesDialog.getSelectedName();
		frame.openTopicByName(ce, connectionName);
		frame.favoritesDialog = null;
	}

}
