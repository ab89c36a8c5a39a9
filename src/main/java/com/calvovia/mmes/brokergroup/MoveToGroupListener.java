/*
 * Moves a broker profile from this panel to the panel whose title is the menu item's command. The
 * move happens first in the broker store, then in the two list models, and ends with a rebuild
 * request.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.common.ui.model.ItemListModel;
import com.calvovia.mmes.broker2.BrokerProfile;

import javax.swing.JList;

class MoveToGroupListener implements java.awt.event.ActionListener
{
	final BrokerListPopupHandler ml;
	private FoldPanel folder;
	private BrokerProfile profile;
	
	public MoveToGroupListener(BrokerListPopupHandler gml, FoldPanel tempFolder, BrokerProfile profile)
	{
		this.ml = gml;
		this.folder = tempFolder;
		this.profile = profile;
	}
	
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt)
	{
	    String toFP = evt.getActionCommand();

        DebugLog.log("toFP=" + toFP + " : getTitleString()=" + folder.getTitle().getText() + " : brkrProfileName=" + profile.name);
		
		this.ml.profileManager.moveBrokerToGroup(profile, 
			folder.getTitle().getText(), 
			toFP);
		
		JList dp = (JList) folder.getComponent();
		// The element moved between the lists is the source list's current selection.
		int tempId = dp.getSelectedIndex();
		
		BrokerProfile obj = (BrokerProfile)((ItemListModel)dp.getModel()).getElementAt(tempId);
					
		((ItemListModel)dp.getModel()).removeElement(obj);
		FoldPanel[] groupList = ml.groups.getDockables();			
		// Every panel whose title equals the command receives the element; if none matches, the
		// profile only leaves the source list.
		for (FoldPanel tempFolder : groupList)
		{
			if (tempFolder.getTitle().getText().equals(toFP))
			{
				JList fromJL = (JList)tempFolder.getComponent();
				((ItemListModel)fromJL.getModel()).addElement(obj);
			}
		}
		
		ml.fireRebuild();
	}
}
