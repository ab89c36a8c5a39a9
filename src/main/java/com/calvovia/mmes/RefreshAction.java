/*
 * Swing action that, when a loader thread exists, copies its options into connectionStatus and
 * refreshes the panel's status display; with no loader it does nothing.
 */
package com.calvovia.mmes;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction {
	
	final MessagePanel owner;
	
	RefreshAction(MessagePanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.loaderThread != null) {
            owner.connectionStatus = owner.loaderThread.getOptions();
            owner.updateStatus();
        }
	}

}
