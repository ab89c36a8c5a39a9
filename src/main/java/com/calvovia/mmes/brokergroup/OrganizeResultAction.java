package com.calvovia.mmes.brokergroup;

import com.calvovia.mmes.broker2.BrokerProfile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Stores the organize dialog's topic list as the discovered topics for the profile's
 * id.
 */
class OrganizeResultAction extends AbstractAction
{  
	final BrokerListPopupHandler ml;
	private BrokerProfile profile;
	
	public OrganizeResultAction(BrokerListPopupHandler ml, BrokerProfile profile)
	{
		this.ml      = ml;
		this.profile = profile;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
	    ml.profileManager.replaceDiscoveredTopics(profile.id, ml.organizeDialog.getTopics());
		
	    // The reference is cleared after use, so a second run of this action would find the field
	    // null.
	    ml.organizeDialog = null;
	}
}
