/*
 * Carries out the broker popup's commands for one profile in one panel by creating the matching
 * dialog and storing it on the BrokerListPopupHandler, where the result actions read it. Listing
 * and organizing fetch the discovered topics by the profile's id. Edit, rename and delete give
 * their dialogs an action bound to the panel's list and the profile, which updates the store and
 * list and requests a rebuild. Discover opens a separate window that receives no profile.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.dialogs.BrokerProfileDialog;
import com.calvovia.mmes.dialogs2.ListOfTopicDialog;
import com.calvovia.mmes.dialogs2.TopicsDialog;
import com.calvovia.mmes.discover.DiscoverWindow;

import javax.swing.JList;
import javax.swing.JOptionPane;

class TopicMenuListener implements java.awt.event.ActionListener
{
	final BrokerListPopupHandler ml;
	private FoldPanel group;
	private BrokerProfile profile;
	
	public TopicMenuListener(BrokerListPopupHandler gml, FoldPanel tempGroup, BrokerProfile profile)
	{
		this.ml    = gml;
		this.group = tempGroup;
		this.profile = profile;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt)
	{
		String actionCmd = evt.getActionCommand();
		DebugLog.log("actionCmd=" + actionCmd);

		if (actionCmd.equals("ListDiscoveredTopics"))
		{
			DebugLog.log("MQCmdsConstants.ListTopicCmd");
			// Discovered topics are looked up by the profile's id, not its name.
			String[] discoveredTopics = ml.profileManager.getDiscoveredTopics(profile.id, "*");
			
			ml.discoveredTopicsDialog = new ListOfTopicDialog(ml.messages, ml.dock, null);
			// Selecting and opening a topic in the dialog both open it in the dock; the listeners
			// are attached before the topics are set and the dialog is shown.
			ml.discoveredTopicsDialog.setSelectListener(new SelectDiscoveredTopicAction(ml, profile));
			ml.discoveredTopicsDialog.setOpenListener(new OpenDiscoveredTopicAction(ml, profile));
			ml.discoveredTopicsDialog.setTopics(discoveredTopics);
			ml.discoveredTopicsDialog.setVisible(true);
			
			// The empty-list warning comes after the dialog has been made visible.
			if (discoveredTopics.length < 1)
			{
				ml.discoveredTopicsDialog.showEmptyWarning();
			}
		}
		else if (actionCmd.equals("DiscoverTopics"))
		{
			new DiscoverWindow().showConnectDialog();
		}
		else if (actionCmd.equals("OrganizeDiscoveredTopics"))
		{
			String[] allTopics = ml.profileManager.getDiscoveredTopics(profile.id, "*");
			
			ml.organizeDialog = new TopicsDialog(ml.messages, ml.dock, ml.messages.getString("menu.organizediscoveredtopics"));
			ml.organizeDialog.setProfile(this.profile);
			ml.organizeDialog.setTopics(allTopics, false);
			// When the dialog finishes, OrganizeResultAction replaces the stored discovered topics
			// with the dialog's list and clears organizeDialog.
			ml.organizeDialog.setActionListener(new OrganizeResultAction(ml, profile));
			ml.organizeDialog.setVisible(true);
		}
		else if (actionCmd.equals("Edit"))
		{
			DebugLog.log("CmdsConstants.EditCmd");
			ml.editDialog = new BrokerProfileDialog(ml.messages, ml.dock, null);
			
			// The dialog is set up to edit an existing profile and is pre-filled from it;
			// EditProfileAction later keeps the original id and swaps the edited profile into the
			// panel's list.
			ml.editDialog.setNewProfile(false);
			ml.editDialog.setBrokerName(profile.name);
			ml.editDialog.setProfile(this.profile);
			ml.editDialog.setListener(new EditProfileAction(ml, (GroupList)group.getComponent(), profile));
			ml.editDialog.setVisible(true);
		}
		else if (actionCmd.equals("Rename"))
		{
			DebugLog.log("CmdsConstants.RenameCmd");
			
			// The rename and delete actions receive the panel's list and work on its current
			// selection, which the right press set to the row under the pointer.
			ml.renameDialog = new InputDialog(ml.dock, 
					ml.messages.getString("popup.renamebrokerprofilenamequestion"), 
					ml.messages.getString("popup.renamebrokerprofilenametitle"), 
					3,
					null, 
					null, 
					new RenameProfileAction(ml, 
						group.getTitle().getText(), 
						(JList)group.getComponent(), 
						profile));
		}
		else if (actionCmd.equals("Delete"))
		{
			DebugLog.log("CmdsConstants.DeleteCmd");
			
			// The confirmation names the profile in its title and warns that deleting cannot be
			// undone.
			ml.deleteDialog = new ConfirmDialog(
					ml.dock, 
					ml.messages.getString("popup.confirmdelete") + "\n" + ml.messages.getString("popup.noundofunction"), 
					ml.messages.getString("popup.delete") + " - " + profile.name, 
					JOptionPane.YES_NO_OPTION,
					new DeleteProfileAction(ml, 
						group.getTitle().getText(), 
						(JList)group.getComponent(), 
						profile));
		}
		else
		{
			// Should never get here
			DebugLog.log("RightClickJLAL - Other - " + actionCmd);
		}
	}
}
