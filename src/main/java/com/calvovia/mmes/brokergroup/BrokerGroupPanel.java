/*
 * Builds and manages a stack of collapsible panels, one per broker group read from the store, each
 * holding a list of that group's broker profiles. The constructor reads the groups, filters them
 * by the license check, sorts them, and wires two handlers into every panel: a popup handler on
 * the list and a mouse handler on the title. addGroup repeats that wiring for a group created
 * later. The query methods walk the container's panels and cast each panel's content to JList, so
 * every panel added here must hold a list. Changes to the set of groups end in a "RebuildBrkrDock"
 * action event sent to the owning frame.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.model.LabeledCount;
import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.MachineId;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.common.ui.fold.FoldPanelContainer;
import com.calvovia.common.ui.model.ItemListModel;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.prefs.ClientSettings;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class holds a panel that contains the broker groups as fold panels. 
 * 
 */
public class BrokerGroupPanel extends JPanel
{

   /**
    * Parent for the dialogs and target of notifyRebuild. That method casts it to ActionListener,
    * so the frame passed in must implement that interface.
    */
   DockFrame owner                                = null;
   ActionListener listener                        = null;

   /**
    * Store shared with every handler and list built here. Group and broker names are looked up in
    * it by exact string.
    */
   BrokerDatabase store                           = null;
   private boolean multiSelect                    = false;
   /**
    * Holds the group panels. Every selection and name query below walks its panels in container
    * order.
    */
   FoldPanelContainer groupContainer;
   /**
    * Kept as a field rather than a local because NewBrokerGroupAction reads panel.dialog to get
    * the user's response and text.
    */
   InputDialog dialog;
   /**
    * Passed to each GroupList. There it only sets the preferred width, and only in right-to-left
    * locales.
    */
   private int width                              = 155;
   ResourceBundle messages                        = null;

   public BrokerGroupPanel(BrokerDatabase store, DockFrame owner, boolean multiSelect, ActionListener listener, int width, ResourceBundle m)
   {
      this.store       = store;
      this.owner       = owner;
      this.multiSelect = multiSelect;
      this.listener    = listener;
      this.width       = width;
      this.messages    = m;
      
      FoldPanel groupPanel = null;
      
      JLabel label = null;

      setLayout(new BorderLayout());
      
      ClientSettings settings = new ClientSettings();
      
      groupContainer = new FoldPanelContainer();

      List<String> groupList = new ArrayList<>();

      // Unlicensed installs see only the first group the store returns. Licensed ones see every
      // non-null group.
      LabeledCount[] dbGroups = store.getGroups();
      
      if (isLicensed() == true)
      {
         for (LabeledCount groupName : dbGroups)
         {
            if (groupName != null)
               groupList.add(groupName.toString());
         }
      }
      else
      {
         // An empty array gives no panels at all, and a null first entry gives none either.
         if (dbGroups.length > 0 && dbGroups[0] != null)
            groupList.add(dbGroups[0].toString());
      }
      
      // Natural String order, which is case-sensitive: for example "b", "A", "c" sort to "A", "b",
      // "c", because upper-case letters sort before lower-case ones.
      Collections.sort(groupList);

      for (int i=0; i<groupList.size(); i++)
      {
         String groupName = groupList.get(i);
         
         groupPanel = new FoldPanel(1);
         groupPanel.getTitleBar().setTitle(groupName);
         
         GroupList list = new GroupList(store, groupName, width);
         
         // The list gets its own popup handler, while the title bar gets the GroupMouseHandler
         // below. Right-clicks on the items and right-clicks on the group header therefore open
         // different menus.
         BrokerListPopupHandler popupHandler = new BrokerListPopupHandler(store, groupPanel, groupContainer, owner, multiSelect, messages);
         if (listener != null)
            popupHandler.setListener(listener);
         list.addMouseListener(popupHandler);
         
         groupPanel.setContent(list);
         
         // Only the group whose name matches the last accessed panel in the settings starts
         // unfolded, compared ignoring case. Every other group starts folded.
         if (settings.getLastAccessedFoldPanel().equalsIgnoreCase(groupName))
            groupPanel.setFolded(false);
         else
            groupPanel.setFolded(true);
         
         GroupMouseHandler handler = new GroupMouseHandler(store, groupPanel, groupContainer, owner, multiSelect, messages);
         if (listener != null)
            handler.setListener(listener);
         
         groupPanel.setMouseHandler(handler);

         groupContainer.addPanel(groupPanel);
      }
      
      add(groupContainer);
      
      // Mirrors the whole panel for right-to-left default locales, matching what GroupList does
      // for each list.
      if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
         applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      else
         applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
         
   } //-- BrokerGroupPanel ---
   
   /**
    * Adds a panel for a group already inserted in the store (NewGroupAction inserts it first);
    * nothing is written to the store here. The list starts empty instead of being loaded, since a
    * new group holds no brokers.
    */
   public void addGroup(String groupName)
   {
      FoldPanel groupPanel = new FoldPanel(1);
      groupPanel.getTitleBar().setTitle(groupName);
      
      GroupList list = new GroupList(width);
      
      BrokerListPopupHandler popupHandler = new BrokerListPopupHandler(store, groupPanel, groupContainer, owner, multiSelect, messages);
      if (listener != null)
         popupHandler.setListener(listener);
      list.addMouseListener(popupHandler);
      
      groupPanel.setContent(list);
      
      groupPanel.setFolded(true);
      
      GroupMouseHandler handler = new GroupMouseHandler(store, groupPanel, groupContainer, owner, multiSelect, messages);
      if (listener != null)
         handler.setListener(listener);
      
      groupPanel.setMouseHandler(handler);

      groupContainer.appendPanel(groupPanel);
      
      // Tells the frame to rebuild its broker dock so the new group shows up there.
      notifyRebuild();
      
   } //-- addGroup --
   
   /**
    * Opens a selection dialog listing every group title, with the first one preselected. It needs
    * at least one panel, because groupNames[0] throws on an empty array. byGroup reaches
    * NewBrokerGroupAction as its multiSelect flag, and that action handles the OK response.
    */
   public void chooseGroupForNewBroker(boolean byGroup)
   {
      FoldPanel[] panels = groupContainer.getPanels();
      
      String[] groupNames = new String[panels.length];
      
      int i = 0;
      
      for (FoldPanel panel : panels)
      {
      	groupNames[i++] = panel.getTitleBar().getTitle();
      }
      
      dialog = new InputDialog(owner,                   // parent
                               messages.getString("popup.selectgroupfornewbrkr"),       // message
                               messages.getString("popup.selectgroupfornewbrkr"),                // title   
                               JOptionPane.QUESTION_MESSAGE,  // messageType
                               groupNames,                    // selectionValues[] 
                               groupNames[0],                 // initialSelectionValue in the selectionValues[] 
                               new NewBrokerGroupAction(this, byGroup)); // listener
   }
   
   /**
    * Sends the rebuild command synchronously to the owner. With no owner it does nothing.
    */
   private void notifyRebuild()
   {
      if (owner != null)
         ((ActionListener) owner).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "RebuildBrkrDock"));
   } //-- notifyRebuild --
   
   /**
    * True as soon as any group's list has a selected item. Panels are checked in container order.
    */
   public boolean hasSelection()
   {
      FoldPanel[] panels = groupContainer.getPanels();
      
      Iterator<FoldPanel> it = null;
      
      JList list = null;

      for (FoldPanel panel : panels)
      {
      
         list = (JList) panel.getContent();
         
         if (list.isSelectionEmpty() == false)
            return true;
         
      }
      
      return false;
      
   } //-- hasSelection --
   
   /**
    * Returns the selected profile from the first panel, in container order, whose list has a
    * selection, or null if none has. The lists use single selection, so getSelectedIndex
    * identifies the one item.
    */
   public BrokerProfile getSelectedProfile()
   {
      FoldPanel[] panels = groupContainer.getPanels();
      
      Iterator<FoldPanel> it = null;
      
      JList list = null;

      for (FoldPanel panel : panels)
      {
         list = (JList) panel.getContent();
         
         if (list.isSelectionEmpty() == false)
         {
            int index = list.getSelectedIndex();
            return (BrokerProfile) ( (ItemListModel) list.getModel() ).getElementAt(index);
         }
      }
      
      return null;
      
   } //-- getSelectedProfile --
   
   /**
    * Returns the panel whose list holds the selection, found by the same walk as
    * getSelectedProfile, or null.
    */
   public FoldPanel getSelectedGroup()
   {
      FoldPanel[] panels = groupContainer.getPanels();
      
      Iterator<FoldPanel> it = null;
      
      JList list = null;

      for (FoldPanel panel : panels)
      {
         list = (JList) panel.getContent();
         
         if (list.isSelectionEmpty() == false)
         {
            return panel;
         }
      }
      
      return null;
      
   } //-- getSelectedGroup --
   
   /**
    * Restores the last accessed group and broker from the settings. For example, with group "prod"
    * and broker "b1", the walk skips panels until the exact title "prod" is found, then selects
    * the first profile named "b1" and scrolls to it. An empty or null broker name leaves the list
    * unselected, and the walk stops at the first matching group either way.
    */
   public void selectStoredGroup()
   {
      ClientSettings settings = new ClientSettings();
      String groupNameToSelect = settings.getLastAccessedFoldPanel();
      
      FoldPanel[] panels = groupContainer.getPanels();

      JList list = null;
      
      for (FoldPanel panel : panels)
      {
         if (groupNameToSelect.equals(panel.getTitleBar().getTitle()) == false)
            continue;
         
         list = (JList) panel.getContent();
         
         String brokerNameToSelect = settings.getLastAccessedBrokerProfile();
         if (brokerNameToSelect != null && "".equals(brokerNameToSelect) == false)
         {
            // Try to locate and select the last accessed broker profile
            Iterator<BrokerProfile> listModel = ((ItemListModel) list.getModel()).iterator();
            BrokerProfile prof = null;
            while (listModel.hasNext())
            {
               prof = listModel.next();
               if (prof.name.equals(brokerNameToSelect))
               {
            	   list.setSelectedValue(prof, true);
            	   return;
               }
            }
         }
         
         return;         
      } //-- for --
      
   } //-- selectStoredGroup --
   
   /**
    * Clears the selection in every group's list, so that a later hasSelection returns false.
    */
   public void clearSelections()
   {
      FoldPanel[] panels = groupContainer.getPanels();
      
      JList list = null;
      
      for (FoldPanel panel : panels)
      {
         list = (JList) panel.getContent();
         list.clearSelection();
      }
     
   } //-- clearSelections --
   
   /**
    * Counts the panels currently in the container, including any added after construction.
    */
   public int groupCount()
   {
      return groupContainer.getPanelCount();
      
   } //-- groupCount --
   
   /**
    * Returns the panel titles in container order, which is also the order chooseGroupForNewBroker
    * offers them.
    */
   public String[] getGroupNames()
   {
      FoldPanel[] panels = groupContainer.getPanels();

      String[] groupNames = new String[panels.length];
      
      int i = 0;
      
      for (FoldPanel panel : panels)
      {
      	groupNames[i++] = panel.getTitleBar().getTitle();
      }
    	return groupNames;
    	
   } //-- getGroupNames --

   /**
    * Evaluated afresh on every call. An empty stored key returns false without calling the
    * checker, and only a checker result of 'G' counts as licensed.
    */
   private boolean isLicensed()
   {      
      boolean licensed = false;
      LicenseConfig config = new LicenseConfig(MMES.class);
      LicenseChecker checker = new LicenseChecker();
      
      if ("".equals(config.getLicenseKey()) == false)
      {
         char decode = checker.check("MMES", config.getLicenseKey(), config.getLicenseName(), MachineId.getId(), LicenseKeyStore.getKey());
         if ('G' == decode)
            licensed = true;     
      }
      
      return licensed;     
   } //-- isLicensed --
} //-- class BrokerGroupPanel --
