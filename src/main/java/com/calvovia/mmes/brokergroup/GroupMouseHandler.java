/*
 * Listens for clicks on one group panel. A right-click builds and shows a context menu with add
 * broker, rename group and delete group, whose enabled states depend on the license check, the
 * group's name and how many brokers it holds. The handler also owns the dialogs opened from that
 * menu. The action classes in this package read their responses back through its fields and use
 * its store, container and settings to make their changes, then call notifyRebuild to tell the
 * frame to rebuild its dock.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.MachineId;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.common.ui.fold.FoldPanelContainer;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.dialogs.BrokerProfileDialog;
import com.calvovia.mmes.DockFrame;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;

/**
 * This class handles mouse clicks on a broker group's fold panel. 
 * 
 */
public class GroupMouseHandler extends MouseAdapter
{
   /**
    * Name of the group that holds moved brokers. It is compared ignoring case when deciding
    * whether delete is allowed.
    */
   private final String defaultGroup = "default";
   private final char separator = ';';
   
   BrokerDatabase store                        = null;
   FoldPanel group;
   DockFrame owner                                = null;
   java.awt.event.ActionListener listener         = null;
   boolean multiSelect                            = false;
   
   FoldPanelContainer groupContainer;

   /**
    * A single menu reused for every right-click and cleared before each build, so items do not
    * pile up across clicks.
    */
   final JPopupMenu popupMenu                      = new JPopupMenu();
   private JMenuItem deleteItem;
   
   /**
    * These three dialog fields are written when a dialog opens and read by the matching action
    * when it closes: the profile dialog by SaveBrokerProfileAction, the confirm dialog by
    * DeleteGroupAction, and the input dialog by NewBrokerProfileAction or RenameGroupAction.
    */
   BrokerProfileDialog profileDialog;
   ConfirmDialog confirmDialog;
   InputDialog inputDialog;
   
   /**
    * Width used by DeleteGroupAction when it builds a new default list.
    */
   int width                                      = 155;
   ResourceBundle messages                        = null;

   public GroupMouseHandler(BrokerDatabase store, FoldPanel group, FoldPanelContainer groupContainer, DockFrame owner, boolean multiSelect, ResourceBundle m)
   {
      this.store          = store;
      this.group         = group;
      this.groupContainer = groupContainer;
      this.owner          = owner;
      this.multiSelect    = multiSelect;
      this.messages       = m;
   } //-- GroupMouseHandler --

   public void setListener(java.awt.event.ActionListener listener)
   {
      this.listener = listener;
      
   } //-- setListener --
      
   @Override
   public void mouseClicked(MouseEvent e) 
   {
      // Only a right-button click opens the menu. Any other click is just logged.
      if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)  
      {
         ListModel listModel = ((JList) group.getContent()).getModel();
         DebugLog.log("FP_MouseHandler mouseClick fired - title=" + group.getTitleBar().getTitle());
         DebugLog.log("FP_MouseHandler mouseClick fired - listModel.getSize()=" + listModel.getSize());
         
         GroupMenuListener menuListener = new GroupMenuListener(this, group);
    	 // A new menu listener is created on each click, bound to this handler and this group.
    	 popupMenu.removeAll();
         // Add broker is always on when licensed. Unlicensed, it is on only while the group is
         // empty, so each group can hold at most one broker.
         boolean enable = false;
         if (isLicensed() == true)
            enable = true;
         else
         {
            if (listModel.getSize() == 0)
               enable = true;
         }
         popupMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.addbrkr")+"...",            "images/16/chart-organisation-add.png", menuListener, "AddQMgr", 0, 0, enable));
         popupMenu.addSeparator();
         popupMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.renamegroup")+"...", "images/16/pyrenamer.png", menuListener, "RenameGroup", 0, 0, true));
         deleteItem = MenuItemFactory.createMenuItem(messages.getString("menu.deletegroup")+"...", "images/16/dialog-cancel-4.png", menuListener, "DeleteGroup", 0, 0, true); 
         popupMenu.add(deleteItem);
         
         // A "default" group, in any letter case, that still holds brokers cannot be deleted,
         // since deleting a group moves its brokers into "default". For example, "Default" with 3
         // brokers is disabled, while an empty "default" can be deleted.
         if (defaultGroup.equalsIgnoreCase(group.getTitleBar().getTitle()) && listModel.getSize() > 0)
         	deleteItem.setEnabled(false);
         else
         	deleteItem.setEnabled(true);
         
         if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
        	 popupMenu.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
         else
        	 popupMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
         	
         // Shown at the click point relative to the component that received the click.
         popupMenu.show((java.awt.Component)e.getSource(), e.getX(), e.getY()); // show context sensitive menu
      }
      else 
      {
         // Plain clicks only log the folded state here. Folding itself is not handled in this
         // method.
         DebugLog.log("FP_MouseHandler mouseClick fired ++ fp.isFolded()=" + group.isFolded() + " - title=" + group.getTitleBar().getTitle());         
      }
      
   } //-- mouseClicked --
   
   /**
    * Determine if the product is licensed.
    */
   private boolean isLicensed()
   {  
      boolean result = false;
      LicenseConfig config = new LicenseConfig(MMES.class);
      LicenseChecker checker = new LicenseChecker();
      
      if ("".equals(config.getLicenseKey()) == false)
      {
         char r = checker.check("MMES", config.getLicenseKey(), config.getLicenseName(), MachineId.getId(), LicenseKeyStore.getKey());
         if ('G' == r)
            result = true;     
      }
      
      return result;     
   } //-- isLicensed --
   
   /**
    * Package-visible so that the action classes can trigger the frame's dock rebuild after their
    * store changes. With no owner set it does nothing.
    */
   final void notifyRebuild()
   {
      if (owner != null)
         ((ActionListener) owner).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "RebuildBrkrDock"));
   } //-- notifyRebuild --
   
   /**
    * Asks for a new broker name with an empty initial value. The dialog is stored in inputDialog,
    * which NewBrokerProfileAction reads when the dialog closes, along with the target group.
    */
   public void addBrokerProfile(FoldPanel group)
   {
      DebugLog.log("handleAddBrokerProfile");
      String initialName = null;
      
      inputDialog = new InputDialog(owner,                   // parent
                                    messages.getString("popup.newbrokerprofilenamequestion"),       // message
                                    messages.getString("dialog.newbrokerprofile"),                // title   
                                    JOptionPane.QUESTION_MESSAGE,  // messageType
                                    null,                          // selectionValues[] 
                                    initialName,                   // initialSelectionValue in the selectionValues[] 
                                    new NewBrokerProfileAction(this, group)); // listener
   } //-- addBrokerProfile --
  
} //-- class GroupMouseHandler --
