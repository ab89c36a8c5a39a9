/*
 * Handles the user's answer to the delete-group confirmation for one group panel. An empty group
 * is just deleted from the store. A group that still holds brokers has them moved in the store to
 * the group named "default" before it is deleted, and the default panel is then refreshed: the
 * moved profiles are copied into its list if the panel exists, or a new panel is built that loads
 * them from the store. Either way the deleted panel is removed and the dock is rebuilt.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.common.ui.model.ItemListModel;
import com.calvovia.mmes.broker2.BrokerProfile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;

class DeleteGroupAction extends AbstractAction
{
   private FoldPanel group      = null;

   /**
    * Supplies the confirm dialog, the store, the container and the settings used to wire up a new
    * default panel.
    */
   final GroupMouseHandler owner;
   
   public DeleteGroupAction(GroupMouseHandler owner, FoldPanel group)
   {
      this.owner = owner;
      this.group = group;
   } //-- DeleteGroupAction --
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Yes is the confirming button.
      if (owner.confirmDialog.getResponse() == JOptionPane.YES_OPTION)
      {
         // The title is read before the panel is removed, because the store identifies the group
         // by this name.
         String groupName = group.getTitleBar().getTitle();
         
         ListModel listModel = ((JList) owner.group.getContent()).getModel();
         
         // Size zero means there are no brokers to move, so only the store row goes.
         if (listModel.getSize() == 0)       
         {
            owner.store.deleteGroup(groupName);
         }
         else
         {
         	// we need to move all brokers to the default group
         	// we also need to ensure the default group exists
         	boolean defaultExists = false;
          	FoldPanel defaultGroup = null;
          	// look for the default group
         	FoldPanel[] panels = owner.groupContainer.getPanels();
          	for (FoldPanel panel : panels)
          	{
               // The lookup ignores case, but the store move below always targets the lower-case
               // name "default".
               if ("default".equalsIgnoreCase(panel.getTitleBar().getTitle()))
               {
               	defaultExists = true;
               	defaultGroup = panel;
               	break;
               }
          	}
          	
         	JList list = (JList) owner.group.getContent();
         	ListModel defaultModel = null;
         	JList defaultList = null;
         	
         	// The store move comes before the delete, so the brokers stay in the store under
         	// "default" when the old group's record goes.
         	owner.store.moveBrokersToGroup(groupName, "default");
         	owner.store.deleteGroup(groupName);
         	
         	// If the default panel exists, its list was loaded earlier and does not yet show the
         	// moved brokers. Each profile is therefore appended to it in the original list order.
         	if (defaultExists == true && defaultGroup != null)
         	{
         		defaultList = (JList) defaultGroup.getContent();
         		ItemListModel model;
               for (int i=0; i<listModel.getSize(); i++)
         		{
                  BrokerProfile prof = (BrokerProfile) ((ItemListModel) list.getModel()).getElementAt(i);
                  model = ((ItemListModel) defaultList.getModel());
                  model.addItem(prof);
         		}
             	
         	}
         	else
         	{
         		// we need to create the default group and insert all 
         		// the brokers into the default group
         		
         		FoldPanel groupPanel = new FoldPanel(1);
               groupPanel.getTitleBar().setTitle("default");

               // This list reads "default" from the store after the move, so it already holds the
               // moved brokers and needs no copying.
               GroupList glist = new GroupList(owner.store, "default", owner.width);
               
               BrokerListPopupHandler popupHandler = new BrokerListPopupHandler(owner.store, groupPanel, owner.groupContainer, owner.owner, owner.multiSelect, owner.messages);
               if (owner.listener != null)
                  popupHandler.setListener(owner.listener);
               glist.addMouseListener(popupHandler);

               groupPanel.setContent(glist);
               
               GroupMouseHandler handler = new GroupMouseHandler(owner.store, groupPanel, owner.groupContainer, owner.owner, owner.multiSelect, owner.messages);
               if (owner.listener != null)
                  handler.setListener(owner.listener);
               
               groupPanel.setMouseHandler(handler);

               owner.groupContainer.appendPanel(groupPanel);
         	}
         	
         }
         // Runs on both paths: an empty group and a moved group both lose their panel.
         owner.groupContainer.removePanel(group);
         
         // Sent through the handler's own notifyRebuild, since this action has no direct link to
         // the frame.
         owner.notifyRebuild();
      } // if (owner.confirmDialog.getResponse() == JOptionPane.YES_OPTION)
   } //-- actionPerformed --
   
} //-- DeleteGroupAction --
