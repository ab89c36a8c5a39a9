/*
 * Swing action that shuts the frame down when isLicensed returns false and does nothing when it
 * returns true.
 */
package com.calvovia.mmes;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseIfUnsavedAction extends AbstractAction {
	
	final MainWindow frame;
	
	CloseIfUnsavedAction(MainWindow owner) {
		this.frame = owner;
	}
	 
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!frame.isLicensed()) {
			frame.shutdown(); 
		}
	}

}
