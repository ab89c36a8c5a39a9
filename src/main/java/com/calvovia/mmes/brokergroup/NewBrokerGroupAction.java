/*
 * Handles the group chosen in BrokerGroupPanel's new-broker dialog. On OK it finds the panel
 * titled with the chosen name and starts the add-broker flow of a new GroupMouseHandler on that
 * panel.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class NewBrokerGroupAction extends AbstractAction
{
   private boolean multiSelect      = false;

   final BrokerGroupPanel panel;
   
   public NewBrokerGroupAction(BrokerGroupPanel panel, boolean multiSelect)
   {
      this.panel = panel;
      this.multiSelect = multiSelect;
   } //-- NewBrokerGroupAction --
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Only OK proceeds. Any other response ignores the dialog.
      if (panel.dialog.getResponse() == JOptionPane.OK_OPTION) 
      {
         DebugLog.log("getResponse=" + panel.dialog.getResponse());
         DebugLog.log("getText=" + panel.dialog.getText());
         
         // Trimmed before matching, and the match against panel titles is exact and
         // case-sensitive.
         String groupName = panel.dialog.getText().trim();

         FoldPanel theGroup = null;
         FoldPanel[] panels = panel.groupContainer.getPanels();
         // Inside this loop, panel is the FoldPanel loop variable. Outside it, panel is the
         // BrokerGroupPanel field.
         for (FoldPanel panel : panels)
         {
            if (groupName.equals(panel.getTitleBar().getTitle()))
            {
            	theGroup = panel;
            	break;
            }
         }

         // A new handler is built because no existing handler is reachable from here. It gets the
         // panel's store, container, frame and messages, and the flag passed to this action.
         GroupMouseHandler groupHandler = new GroupMouseHandler(panel.store, theGroup, panel.groupContainer, panel.owner, multiSelect, panel.messages);
         groupHandler.addBrokerProfile(theGroup);
         if (panel.listener != null)
            groupHandler.setListener(panel.listener);
      } // if (panel.dialog.getResponse() == JOptionPane.OK_OPTION) 
   } //-- actionPerformed --
   
} //-- class NewBrokerGroupAction --
