/*
 * Handles the rename dialog's result for a broker profile. On OK it checks the trimmed name and
 * shows a warning if the name is empty, contains a semicolon, or is already known to the broker
 * store. Otherwise it swaps the list element, renames the profile in the store, moves the
 * recent-topic history to the new name and requests a rebuild.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.ui.model.ItemListModel;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.prefs.RecentHistory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JOptionPane;

class RenameProfileAction extends AbstractAction
{  
	final BrokerListPopupHandler ml;
	private String brokerName;
	private JList list;
	private BrokerProfile profile;
	
	public RenameProfileAction(BrokerListPopupHandler gml, String gpTitleStr, JList list, BrokerProfile profile)
	{
		this.ml    = gml;
		this.brokerName  = gpTitleStr;
		this.list  = list;
		this.profile = profile;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Cancelling the dialog changes nothing.
		if (ml.renameDialog.getResult() == JOptionPane.OK_OPTION)
		{
			String newName = this.ml.renameDialog.getText().trim();
			if ("".equals(newName))
			{
				new MessageDialog(this.ml.dock, 
						this.ml.messages.getString("popup.specifyrenamecommprofilename"), 
						this.ml.messages.getString("popup.warning"), 
						JOptionPane.INFORMATION_MESSAGE, 
						null);
			}
			else if (newName.indexOf(';') != -1)
			{
				new MessageDialog(this.ml.dock, 
						"NO semi-colons \";\" ", 
						this.ml.messages.getString("popup.warning"), 
						JOptionPane.INFORMATION_MESSAGE, 
						null);	
			}
			else
			{
				// getBrokerId returns -1 when no profile has the name, and only that case goes on
				// to rename.
				int count = this.ml.profileManager.getBrokerId(newName);
				if (count == -1)
				{
					int index = list.getSelectedIndex();
					BrokerProfile obj = (BrokerProfile)((ItemListModel)list.getModel()).getElementAt(index);
					// The old name is read before profile.name changes, because both renameBroker
					// and the old history lookup take it.
					String oldName = obj.name;
					((ItemListModel)list.getModel()).removeElement(obj);
					
					profile.name = newName;

					((ItemListModel)list.getModel()).addElement(profile);
					
					this.ml.profileManager.renameBroker(oldName, obj);

					// rename the associated recent topic history
					RecentHistory oldRH = new RecentHistory(oldName);
					// Topics are read before clear and then written under the new name; renaming A
					// to B leaves A's history empty and puts A's former entries under B.
					ConnectionEntry[] ce = oldRH.getRecentTopics();
					oldRH.clear();
					
					RecentHistory newRH = new RecentHistory(newName);
					newRH.setRecentTopics(ce);
					
					this.ml.fireRebuild();
				}
				else
				{
					new MessageDialog(this.ml.dock, 
							this.ml.messages.getString("popup.uniquecommprofile"), 
							this.ml.messages.getString("popup.warning"), 
							JOptionPane.INFORMATION_MESSAGE, 
							null);	
				}
			}
		}
	}
}
