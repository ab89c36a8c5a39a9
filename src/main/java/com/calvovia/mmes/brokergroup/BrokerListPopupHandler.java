/*
 * Handles mouse input on the broker-profile lists held by the fold panels of a container, and
 * builds the popup menu for the selected profile. A right press selects the row under the pointer
 * and clears the selection in every other panel's list. A left click records the selection in
 * ClientSettings and notifies the listener, and a right click or a double click opens the popup.
 * Each menu item's listener gets this handler and uses its profile store, dock, messages and
 * dialog fields, then calls fireRebuild after changing profiles.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.ui.fold.FoldPanelContainer;
import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.AppResources;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.dialogs.BrokerProfileDialog;
import com.calvovia.mmes.dialogs2.ListOfTopicDialog;
import com.calvovia.mmes.dialogs2.TopicsDialog;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.mmes.prefs.RecentHistory;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class BrokerListPopupHandler extends MouseAdapter
{
	private final char separator = ';';
	
	BrokerDatabase profileManager = null;
	DockFrame dock;
	
	private java.awt.event.ActionListener listener = null;
	/**
	 * When true, the popup also gets the open-topic and list-discovered entries, and clicks
	 * neither notify the listener nor rebuild the dock.
	 */
	private boolean showDiscovered = false;

	FoldPanelContainer groups;
	FoldPanel panel;
	
	/**
	 * One popup instance is reused, so showPopup empties and refills it each time it opens.
	 */
	final JPopupMenu popupMenu = new JPopupMenu();

	private JMenu openTopicMenu;
	private JMenu moveToMenu;
	
	/**
	 * Dialogs are kept here so the action classes, which get this handler, can read the result or
	 * values once the dialog closes; each is replaced when its menu item is chosen again.
	 */
	ConfirmDialog deleteDialog;
	InputDialog   renameDialog;
	BrokerProfileDialog editDialog;
	ListOfTopicDialog discoveredTopicsDialog;
	TopicsDialog  organizeDialog;
	
	ResourceBundle messages = null;
	
	public BrokerListPopupHandler(BrokerDatabase profileManager, FoldPanel panel, FoldPanelContainer groups, DockFrame dock, boolean showDiscovered, ResourceBundle messages)
	{
		this.profileManager = profileManager;
		this.panel          = panel;
		this.groups         = groups;
		this.dock           = dock;
		this.showDiscovered = showDiscovered;
		this.messages       = messages;
	}
	
	public void setListener(java.awt.event.ActionListener listener) 
	{
		this.listener = listener;
	}
	
	@Override
	public void mousePressed(MouseEvent evt)
	{
		DebugLog.log("");
		// The right press moves the selection first, so the popup opened by the click acts on the
		// row under the pointer and not on an older selection.
		if (SwingUtilities.isRightMouseButton(evt))
		{
			JList source = (JList)evt.getSource();
			
			FoldPanel[] groupList = groups.getDockables();			
			for (FoldPanel tempFolder : groupList)
			{
				JList tempList = (JList) tempFolder.getComponent();
				if (tempList != source) 
				{
					tempList.clearSelection();
				}
			}                
			// locationToIndex returns the nearest row, so a press below the last row selects the
			// last one.
			int row = source.locationToIndex(evt.getPoint());
			source.setSelectedIndex(row);
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		// BUTTON3_MASK marks a right click; every other click takes the else branch.
		if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
		{
			showPopup(evt);
		}
		else
		{
			DebugLog.log("left fired - " + this.panel.getTitle().getText());
			
			FoldPanel[] groupList = groups.getDockables();			
			GroupList tempList = (GroupList) this.panel.getComponent();
			for (FoldPanel tempFolder : groupList)
			{
				GroupList tempGroupList = (GroupList) tempFolder.getComponent();
				if (tempGroupList != tempList) 
				{
					tempGroupList.clearSelection();
				}
			}

			// remember the last selected broker
			if (tempList.getSelectedIndex() != -1)
			{
				// The profile name and panel title are recorded only when a row is selected.
				BrokerProfile profile = (BrokerProfile) tempList.getSelectedValue();
				ClientSettings cs = new ClientSettings();
				cs.setLastAccessedBrokerProfile(profile.name);
				cs.setLastAccessedFoldPanel(this.panel.getTitle().getText());
			}
			
			if (!showDiscovered && listener != null) 
			{
				listener.actionPerformed(new java.awt.event.ActionEvent(this, 
					java.awt.event.ActionEvent.ACTION_PERFORMED, "BrkrSelectionChanged"));
			}
			
			// A double click opens the same popup as a right click, after the selection has been
			// recorded and announced.
			if (evt.getClickCount() == 2) 
			{
				showPopup(evt);
			}
		}
	}

	private void showPopup(MouseEvent evt)
	{
		JList source = (JList)evt.getSource();
		// Nothing is shown when no row is selected.
		if (source.getSelectedValue() == null)
		{
			return;
		}

		// One TopicMenuListener serves the plain items and tells them apart by the command string
		// passed to createMenuItem, such as Edit or Delete.
		TopicMenuListener ml = new TopicMenuListener(this, this.panel, (BrokerProfile) source.getSelectedValue());

		popupMenu.removeAll();

		this.openTopicMenu = new JMenu(messages.getString("menu.opentopic"));
		this.openTopicMenu.setIcon(new ImageIcon(AppResources.class.getResource("images/16/opentopic.png")));
		this.addOpenTopicItems((BrokerProfile) source.getSelectedValue());
			
		if (showDiscovered)
		{
			popupMenu.add(this.openTopicMenu);
			
			popupMenu.addSeparator();
			popupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.listdiscoveredtopics") + "...", "images/16/listtopic.png", ml, "ListDiscoveredTopics", KeyEvent.VK_UNDEFINED, 0, true)); 
			popupMenu.addSeparator();
		}
		
		popupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.discovertopics") + "...", "images/16/discover_green.png", ml, "DiscoverTopics", KeyEvent.VK_UNDEFINED, 0, true)); 
		popupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.organizediscoveredtopics") + "...", "images/16/organizetopics.png", ml, "OrganizeDiscoveredTopics", KeyEvent.VK_UNDEFINED, 0, true)); 

		popupMenu.addSeparator();
		
		popupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.properties") + "...", "images/16/edit-2.png", ml, "Edit", KeyEvent.VK_UNDEFINED, 0, true));

		popupMenu.addSeparator();
		
		popupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("button.rename") + "...", "images/16/pyrenamer.png", ml, "Rename", KeyEvent.VK_UNDEFINED, 0, true));
		
		this.moveToMenu = new JMenu(this.messages.getString("button.moveto"));
		this.moveToMenu.setIcon(new ImageIcon(AppResources.class.getResource("images/16/right_arrow.gif")));
		popupMenu.add(moveToMenu);
		popupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("button.delete") + "...", "images/16/dialog-cancel-4.png", ml, "Delete", KeyEvent.VK_UNDEFINED, 0, true));
		
		// The move-to submenu is filled after it has been added, with every other panel of the
		// container.
		addMoveToItems((BrokerProfile) source.getSelectedValue());
		
		DebugLog.log("fired - title=" + this.panel.getTitle().getText());
		// Menu direction follows the default locale, so right-to-left locales get a mirrored menu.
		if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight())
		{
			popupMenu.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			popupMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		popupMenu.show(((Component) evt.getSource()), evt.getX(), evt.getY());
	}
	
	/**
	 * Asks the dock to rebuild its broker view by sending it a RebuildBrkrDock command, which
	 * needs the dock to implement ActionListener. It does nothing in the discovered view or when
	 * no dock was given.
	 */
	final void fireRebuild()
	{
		if (!showDiscovered) 
		{
			if (dock != null) 
			{
				((ActionListener) dock).actionPerformed(new java.awt.event.ActionEvent(this, ActionEvent.ACTION_PERFORMED, "RebuildBrkrDock"));
			}
		}
	}
	
	/**
	 * Fills the open-topic submenu from the profile's recent-topic history, skipping null slots,
	 * with one item per entry whose listener opens that entry.
	 */
	private void addOpenTopicItems(BrokerProfile profile)
	{
		this.openTopicMenu.removeAll();
		
		RecentHistory rh = new RecentHistory(profile.name);
		ConnectionEntry ce[] = rh.getRecentTopics();
		
		int count = 0;
		for (ConnectionEntry aConnectionEntry : ce)
		{
			if (aConnectionEntry != null) 
			{
				count++;
			}
		}
		// A single entry with an empty name leaves the submenu empty.
		if (count == 1)
		{
			if ("".equals(ce[0].getName()))
			{
				return;
			}
		}
		
		String iconName = "images/16/topic.png";
		for (ConnectionEntry c : ce)
		{
			if (c != null) 
			{
				this.openTopicMenu.add(MenuItemFactory.createMenuItem(c.getName(), iconName, new OpenTopicListener(this, c, profile), c.getName(), KeyEvent.VK_UNDEFINED, 0, true));
			}
		}
	}

	/**
	 * Each item's command is the target panel's title, which MoveToGroupListener uses to find the
	 * destination. The current panel is left out, so with only one panel the submenu stays empty.
	 */
	public void addMoveToItems(BrokerProfile profile)
	{
		this.moveToMenu.removeAll();
		
		FoldPanel[] groupList = this.groups.getDockables();
		String iconName = "images/16/group.png";
		MoveToGroupListener ml = new MoveToGroupListener(this, this.panel, profile);
		for (FoldPanel tempFolder : groupList)
		{
			if (tempFolder!= this.panel)
			{
				this.moveToMenu.add(MenuItemFactory.createMenuItem(tempFolder.getTitle().getText(), iconName, ml, tempFolder.getTitle().getText(), KeyEvent.VK_UNDEFINED, 0, true));	
			}
		}
	}
}
