/*
 * Copies the path chosen in the SslTlsPanel's current file helper into the trusted store name
 * field when an action event arrives.
 */
package com.calvovia.mmes.connection.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrustStoreFileListener implements ActionListener {
	final SslTlsPanel _panel;
	
	/**
	 * Constructor
	 * 
	 * @param panel
	 */
	TrustStoreFileListener(SslTlsPanel panel) {
		_panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		_panel.trustStoreField.setText(_panel.fileChooser.getSelectedFile().toString());
	}
}
