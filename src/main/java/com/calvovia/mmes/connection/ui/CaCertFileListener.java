/*
 * Copies the path chosen in the SslTlsPanel's current file helper into the panel's CA certificate
 * file field when an action event arrives.
 */
package com.calvovia.mmes.connection.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CaCertFileListener implements ActionListener {
	final SslTlsPanel _panel;
	
	/**
	 * Constructor
	 * 
	 * @param panel
	 */
	CaCertFileListener(SslTlsPanel panel) {
		_panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		_panel.caFileField.setText(_panel.fileChooser.getSelectedFile().toString());
	}
}
