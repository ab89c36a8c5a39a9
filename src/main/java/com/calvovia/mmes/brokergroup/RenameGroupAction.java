/*
 * Applies the name typed into the rename dialog to one group panel. Blank names, names with a
 * semicolon and names already used by a group are refused with a warning. Otherwise the store row
 * and the panel title are both renamed and the dock is rebuilt.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.ui.fold.FoldPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class RenameGroupAction extends AbstractAction
{
   private FoldPanel group      = null;

   final GroupMouseHandler owner;
   
   public RenameGroupAction(GroupMouseHandler owner, FoldPanel group)
   {
      this.owner = owner;
      this.group = group;
   } //-- RenameGroupAction --
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Reads the input dialog that the owning handler opened for the rename. Any response other
      // than OK changes nothing.
      if (owner.inputDialog.getResponse() == JOptionPane.OK_OPTION) 
      {
         String newName = owner.inputDialog.getText().trim();
         // The name is trimmed first, so "  " counts as blank and gets the specify-name warning.
         if ("".equals(newName))
         {
            new MessageDialog(owner.owner,   // parent
                              owner.messages.getString("popup.specifyrenamegroupname"), // message
                              owner.messages.getString("popup.warning"),         // title
                              JOptionPane.INFORMATION_MESSAGE,           // messageType
                              null);                                     // listener
         }
         else if (newName.indexOf(';') != -1)
         {
            // Semicolons are refused, just as in new broker names; the handler's separator field
            // holds the same character.
            new MessageDialog(owner.owner,   // parent
                              "NO semi-colons \";\" ", // message
                              owner.messages.getString("popup.warning"),         // title
                              JOptionPane.INFORMATION_MESSAGE,           // messageType
                              null);                                     // listener
         }
         else
         {
            
            // get a group ID - -1 indicates that it does not exist
            int id = owner.store.getGroupId(newName);
            // Any existing group with this name blocks the rename, including the group itself.
            // Renaming "a" to "a" therefore shows the unique-name warning.
            if (id == -1)  // not found - so rename the group
            {
               String oldName = group.getTitleBar().getTitle();
               
               // The old name is read from the title before the title changes, since the store
               // finds the group by it.
               owner.store.renameGroup(oldName, newName);
               
               group.getTitleBar().setTitle(newName);
   
               owner.notifyRebuild();
            }
            else // found
            {
               // The warning goes to the frame, and the group keeps its old name in both the store
               // and the panel.
               new MessageDialog(owner.owner,   // parent
                                 owner.messages.getString("popup.uniquegroupname"), // message
                                 owner.messages.getString("popup.warning"),         // title
                                 JOptionPane.INFORMATION_MESSAGE,           // messageType
                                 null);                                     // listener
            
            } // if (id == -1)
            
         } // if ("".equals(newName))

      } // if (owner.inputDialog.getResponse() == JOptionPane.OK_OPTION)
      
   } //-- actionPerformed --
   
} //-- class RenameGroupAction --
