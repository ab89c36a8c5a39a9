package com.calvovia.mmes;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyAction extends AbstractAction {
	
	final MessagePanel owner;
	
	ApplyAction(MessagePanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Applies the organize dialog's selection with the profile's id, then drops
		// the dialog reference.
		owner.database.replaceDiscoveredTopics(owner.profile.id, owner.organizeDialog.getTopics());
        owner.organizeDialog = null;
	}

}
