package com.calvovia.mmes.discover;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveTopicsAction extends AbstractAction 
{
    final DiscoverWindow owner;
    
    SaveTopicsAction(DiscoverWindow owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
    	// The saved list is what the dialog returns, stored under the profile's id.
    	owner.database.addDiscoveredTopics(owner.connection.id, owner.topicsDialog.getTopics());
        owner.topicsDialog = null;
    }
}
