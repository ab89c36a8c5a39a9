package com.calvovia.mmes.brokergroup;

import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.common.ui.model.ItemListModel;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.prefs.ClientSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;

/**
 * OK handler for the profile dialog. It stores the new broker in the group, shows and selects it,
 * and records it as last accessed.
 */
class SaveBrokerProfileAction extends AbstractAction
{
   private String brokerName       = null;
   private FoldPanel group         = null;

   final GroupMouseHandler owner;
   
   public SaveBrokerProfileAction(GroupMouseHandler owner, String brokerName, FoldPanel group)
   {
      this.owner = owner;
   	this.brokerName = brokerName;
      this.group = group;
   } //-- SaveBrokerProfileAction --
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      String groupName = group.getTitleBar().getTitle();
            
      BrokerProfile profile = owner.profileDialog.getProfile();
      // The name validated in NewBrokerProfileAction replaces whatever name the dialog returns.
      profile.name = brokerName;
      
      // insert the new broker profile in the database
      owner.store.insertBroker(profile, groupName); 
      
      // insert the new broker profile in the fold panel
      JList list = (JList) group.getContent();
      ItemListModel model = (ItemListModel) list.getModel();
      model.addItem(profile);
      
      // select the newly added broker profile
      list.setSelectedValue(profile, true);
      
      // save the group and broker name
      ClientSettings settings = new ClientSettings();
      // selectStoredGroup uses these settings to pick the broker again after the dock is rebuilt.
      settings.setLastAccessedBrokerProfile(profile.name);
      // The group saved here is taken from owner.group, not from the group field.
      settings.setLastAccessedFoldPanel(owner.group.getTitleBar().getTitle());

      // rebuild the broker dock
      owner.notifyRebuild();
      
      // finally, select the new profile
      list.setSelectedValue(profile, true);
      
   } //-- actionPerformed --
   
} //-- class SaveBrokerProfileAction --
