package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.ui.model.ItemListModel;
import com.calvovia.mmes.broker2.BrokerProfile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Runs when the profile dialog reports. It saves the edited profile and swaps it into the group
 * list in place of the original.
 */
class EditProfileAction extends AbstractAction
{
	final BrokerListPopupHandler ml;
	private GroupList list;
	private BrokerProfile profile;
		
	public EditProfileAction(BrokerListPopupHandler ml, GroupList list, BrokerProfile profile)
	{
		this.ml      = ml;
		this.list    = list;
		this.profile = profile;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		DebugLog.log("getActionCommand=" + evt.getActionCommand());
		BrokerProfile p = ml.editDialog.getProfile();
		// The id is copied from the original profile, so any value the dialog sets for it
		// is discarded. Discovered topics are looked up by this id.
		p.id = profile.id;

		// The database is updated before the list swaps the old object for the new one.
		this.ml.profileManager.updateBroker(p);
		
		((ItemListModel)list.getModel()).removeElement(profile);
		((ItemListModel)list.getModel()).addElement(p);
		
		ml.fireRebuild();
	}
	
}
