/*
 * Copies the path chosen in the SslTlsPanel's current file helper into the personal store name
 * field whenever an action event reaches it.
 */
package com.calvovia.mmes.connection.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PersonalStoreFileListener implements ActionListener {
	final SslTlsPanel _panel;
	
	/**
	 * Constructor
	 * 
	 * @param panel
	 */
	PersonalStoreFileListener(SslTlsPanel panel) {
		_panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		_panel.personalStoreField.setText(_panel.fileChooser.getSelectedFile().toString());
	}
}
