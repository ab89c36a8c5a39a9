/*
 * Swing action run after the topic selection dialog. If the dialog was confirmed, it builds a
 * MessagePanel for the chosen entry and broker and makes it current. It then docks it with false
 * as the last addTopicDockable argument, enables the menus and removes the background image if one
 * is shown. updateRecentList gets the selection whether or not it was confirmed.
 */
package com.calvovia.mmes;

import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DockAttachAction extends AbstractAction {
	
	final MainWindow frame;
	
	DockAttachAction(MainWindow frame) {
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
			frame.addTopicDockable(profile, ce, false);
			frame.enableMenus();				
			if (frame.hasBackgroundImage == true) {
				frame.removeBackground(frame.dockControl, frame.workingArea);
			}
		}	
		
		frame.updateRecentList(profile, ce);
	}

}
