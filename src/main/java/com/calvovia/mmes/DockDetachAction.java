/*
 * Works like DockAttachAction but passes true to addTopicDockable and does not update the recent
 * list. It ends by clearing topicSelectionDialog, so every read of the dialog must come first.
 */
package com.calvovia.mmes;

import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DockDetachAction extends AbstractAction {
	
	final MainWindow frame;
	
	DockDetachAction(MainWindow frame) {
		super();
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		ConnectionEntry ce = frame.topicSelectionDialog.getSelectedEntry();
		BrokerProfile profile = frame.topicSelectionDialog.getSelectedBroker();
		boolean isConnected = frame.topicSelectionDialog.isConfirmed();
		if (isConnected) {
			frame.currentMessagePanel = new MessagePanel(ce, profile, frame.queueManagerStore, frame.headerModel, 
				frame.propertiesModel, frame.statusModel, frame.messages, frame, frame);
			frame.addTopicDockable(profile, ce, true);
			frame.enableMenus();				
			if (frame.hasBackgroundImage) {
				frame.removeBackground(frame.dockControl, frame.workingArea);
			}
		}	
		// The dialog reference is cleared whether or not the selection was confirmed.
		frame.topicSelectionDialog = null;
	}

}
