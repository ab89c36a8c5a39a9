/*
 * Drives creation of a new broker group. showNewGroupDialog asks for a name, and actionPerformed,
 * called when that dialog closes, validates the name. A new name is inserted in the store and
 * added as a panel, while an empty name shows a warning whose close reopens the prompt.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.mmes.broker.BrokerDatabase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class NewGroupAction extends AbstractAction
{
   private BrokerDatabase groupStore      = null;
   private BrokerGroupPanel groupPanel    = null;
   /**
    * Set by showNewGroupDialog. actionPerformed reads its response and text, so that method must
    * run first.
    */
   private InputDialog dialog             = null;
   private Component parent               = null;
   private ResourceBundle bundle          = null;
   
   public NewGroupAction(BrokerDatabase groupStore, BrokerGroupPanel groupPanel, ResourceBundle b, Component parent)
   {
      this.groupStore = groupStore;
      this.groupPanel = groupPanel;
      this.parent     = parent;
      this.bundle     = b;
   }
   
   /**
    * Passes this action as the dialog's listener, so closing the dialog calls actionPerformed
    * below. Each call replaces the stored dialog.
    */
   public void showNewGroupDialog()
   {
      dialog = new InputDialog(parent,                   // parent
                               bundle.getString("popup.newgroupnamequestion"),     // message
                               bundle.getString("popup.newgroupnametitle"), // title   
                               JOptionPane.QUESTION_MESSAGE,  // messageType
                               null,                          // selectionValues[] 
                               null,                          // initialSelectionValue in the selectionValues[] 
                               this);                         // listener
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Ignores calls made before any dialog has been shown.
      if (dialog == null)
         return;
      
      // OK is the confirming button. Any other response leaves the store untouched.
      if (dialog.getResponse() == JOptionPane.OK_OPTION)
      {
         String newTabName = dialog.getText().trim();
         // A blank name, or one of spaces only, brings up a warning. Its RetryNewGroupListener
         // reopens the name prompt once the warning is closed.
         if ("".equals(newTabName))
         {
            new MessageDialog(parent,                                    // parent
                              bundle.getString("popup.specifynewcommprofilename"), // message
                              bundle.getString("popup.warning"),         // title
                              JOptionPane.INFORMATION_MESSAGE,           // messageType
                              new RetryNewGroupListener(this));          // listener
         }
         else
         {
            
            // get a group ID - -1 indicates that it does not exist
            int id = groupStore.getGroupId(newTabName);
            // The insert happens only when the store has no group of that name. An existing name
            // is silently ignored, with no warning and no new panel.
            if (id == -1)  // not found - so create it
            {
               groupStore.insertGroup(newTabName);
               if (groupPanel != null)
                  groupPanel.addGroup(newTabName);
            }
         } 
      } // if (dialog.getResponse() == JOptionPane.OK_OPTION)
   } 

}
