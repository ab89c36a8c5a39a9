/*
 * Sends the group popup's commands to dialogs on a GroupMouseHandler: adding a broker profile,
 * renaming the group, or deleting it after confirmation. Each dialog is stored on the handler and
 * gets the action that handles its result, bound to this listener's group.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.ui.fold.FoldPanel;

import javax.swing.JOptionPane;

class GroupMenuListener  implements java.awt.event.ActionListener
{	
	final GroupMouseHandler ml;
	private FoldPanel group;
	
	public GroupMenuListener(GroupMouseHandler gml, FoldPanel tempGroup)
	{
		this.ml    = gml;
		this.group = tempGroup;
	}
	
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt)
	{
		String actionCmd = evt.getActionCommand();
		
		// Commands are matched exactly, and an unknown command does nothing.
		if (actionCmd.equals("AddQMgr")) 
		{
			DebugLog.log("AddQueueManagerCmd");
			this.ml.inputDialog = new InputDialog(this.ml.owner, 
				this.ml.messages.getString("popup.newbrokerprofilenamequestion"), 
				this.ml.messages.getString("dialog.newbrokerprofile"), 
				3,
				null, 
				null, 
				new NewBrokerProfileAction(ml, group));
		}
		else if (actionCmd.equals("RenameGroup")) 
		{
			this.ml.inputDialog = new InputDialog(this.ml.owner, 
				this.ml.messages.getString("popup.renamegroupnamequestion"), 
				this.ml.messages.getString("popup.renamegroupnametitle"), 
				3,
				null, 
				null, 
				new RenameGroupAction(ml, group));
		}
		else if (actionCmd.equals("DeleteGroup"))
		{
			DebugLog.log("DeleteGroupCmd");
			// The confirmation offers Yes and No, warns that the step cannot be undone, and names
			// the group in its title.
			ml.confirmDialog = new ConfirmDialog(
				ml.owner, 
				ml.messages.getString("popup.confirmdelete") + "\n" + ml.messages.getString("popup.noundofunction"), 
				ml.messages.getString("popup.delete") + " - " + group.getTitle().getText(), 
				JOptionPane.YES_NO_OPTION,
				new DeleteGroupAction(ml, group));
		}
	}

}
