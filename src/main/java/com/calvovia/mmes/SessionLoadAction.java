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
		// Entry and name are read before the dialog reference is cleared; openFavorite receives
		// both.
		ConnectionEntry ce = frame.favoritesDialog.getConnectionEntry();
		String connectionName = frame.favoritesDialog.getConnectionName();
		frame.openFavorite(ce, connectionName);
		frame.favoritesDialog = null;
	}

}
