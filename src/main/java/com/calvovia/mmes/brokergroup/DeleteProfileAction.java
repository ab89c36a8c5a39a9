/*
 * Runs when the delete confirmation closes. On OK it removes the list's selected profile from the
 * list model and the broker store, clears the recent-topic history under the profile's name and
 * requests a dock rebuild.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.ui.model.ItemListModel;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.prefs.RecentHistory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JOptionPane;

class DeleteProfileAction extends AbstractAction
{  
	final BrokerListPopupHandler ml;
	private String brokerName;
	private JList list;
	private BrokerProfile profile;
	
	public DeleteProfileAction(BrokerListPopupHandler panel, String gpTitleStr, JList list, BrokerProfile profile)
	{
		this.ml    = panel;
		this.brokerName  = gpTitleStr;
		this.list  = list;
		this.profile = profile;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Any other result, such as No, leaves the list, store and history unchanged.
		if (ml.deleteDialog.getResult() == JOptionPane.OK_OPTION)
		{
			String brokerName = profile.name;
			
			// The element removed is the list's current selection, while the history cleared
			// belongs to the profile passed to the constructor.
			int index = list.getSelectedIndex();
			BrokerProfile obj = (BrokerProfile)((ItemListModel)list.getModel()).getElementAt(index);
			((ItemListModel)list.getModel()).removeElement(obj);
			
			this.ml.profileManager.deleteBroker(obj);
			
			RecentHistory rh = new RecentHistory(brokerName);
			rh.clear();
			
			ml.fireRebuild();
		}
	}
}
