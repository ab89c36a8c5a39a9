/*
 * Copies the path chosen in the SslTlsPanel's current file helper into the personal certificate
 * file field whenever an action event reaches it.
 */
package com.calvovia.mmes.connection.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PersonalCertFileListener implements ActionListener {
	final SslTlsPanel _panel;
	
	/**
	 * Constructor
	 * 
	 * @param panel
	 */
	PersonalCertFileListener(SslTlsPanel panel) {
		_panel = panel; 
	}

	public void actionPerformed(ActionEvent e) {
		_panel.personalFileField.setText(_panel.fileChooser.getSelectedFile().toString());
	}
}
