package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.mmes.dialogs.BrokerProfileDialog;
import com.calvovia.mmes.broker2.BrokerProfile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Validates the name typed for a new broker and opens the profile dialog for it.
 */
class NewBrokerProfileAction extends AbstractAction
{
   private FoldPanel group      = null;
   
   final GroupMouseHandler owner;
   
   public NewBrokerProfileAction(GroupMouseHandler owner, FoldPanel group)
   {
      this.owner = owner;
      this.group = group;
   } //-- NewBrokerProfileAction --
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
   
      // OK is the confirming button; anything else does nothing.
      if (owner.inputDialog.getResponse() == JOptionPane.OK_OPTION) 
      {
         
         String brokerName = owner.inputDialog.getText().trim();

         // A blank name only shows a warning with no retry listener, so the user must start the
         // add again.
         if ("".equals(brokerName))
         {
            new MessageDialog(owner.owner,   // parent
                              owner.messages.getString("popup.specifynewcbrokerprofilename"), // message
                              owner.messages.getString("popup.warning"),         // title
                              JOptionPane.INFORMATION_MESSAGE,           // messageType
                              null);                                     // listener
         }
         else if (brokerName.indexOf(';') != -1)
         {
            // Names containing ';' are refused. This message text is fixed rather than taken from
            // the bundle.
            new MessageDialog(owner.owner,   // parent
                              "NO semi-colons \";\" ", // message
                              owner.messages.getString("popup.warning"),         // title
                              JOptionPane.INFORMATION_MESSAGE,           // messageType
                              null);                                     // listener
         }
         else
         {
            // The lookup is by name alone, so a broker name must be unique across all groups. -1
            // means not found.
            int id = owner.store.getBrokerId(brokerName);
            if (id == -1) // not found - so create the profile dialog          
            {
               // prepare the profile dialog
               owner.profileDialog = new BrokerProfileDialog(owner.messages, owner.owner, null);
               // SaveBrokerProfileAction writes brokerName back into the profile on save, so the
               // name chosen here is the one that gets stored.
               owner.profileDialog.setNewProfile(true);
               owner.profileDialog.setBrokerName(brokerName);
               
               // ensure we don't display any previous broker's details to the user
               owner.profileDialog.setProfile(new BrokerProfile());
               
               // divert the OK button to perform the required processing
               owner.profileDialog.setListener(new SaveBrokerProfileAction(owner, brokerName, group));
               
               // display the Dialog
               owner.profileDialog.setVisible(true);
            }
            else // found
            {
               // For a duplicate name only a warning is shown and nothing changes.
               new MessageDialog(owner.owner,   // parent
                                 owner.messages.getString("popup.uniquebrokerprofile"), // message
                                 owner.messages.getString("popup.warning"),         // title
                                 JOptionPane.INFORMATION_MESSAGE,           // messageType
                                 null);                                     // listener
            
            } // if (id == -1)
         }
         
      } // if (owner.inputDialog.getResponse() == JOptionPane.OK_OPTION) 
      
   } //-- actionPerformed --
   
} //-- class NewBrokerProfileAction --
