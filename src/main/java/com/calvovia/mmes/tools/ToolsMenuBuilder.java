/*
 * Fills a given menu with eight tool entries in four separator-delimited groups, each labelled
 * from the resource bundle passed to the constructor. Each item carries an action command that
 * `ToolLauncher` recognises, so a listener that forwards the command to `ToolLauncher.launch`
 * opens the tool.
 */
package com.calvovia.mmes.tools;

import com.calvovia.common.gui.menu.MenuItemFactory;

import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenu;

public class ToolsMenuBuilder 
{
	/**
	 * Must hold every `menu.*` key read in `addMenuItems`; `ResourceBundle.getString` throws
	 * MissingResourceException for a missing key.
	 */
	private ResourceBundle messages = null;
	
	public ToolsMenuBuilder(ResourceBundle bundle)
	{
		messages = bundle;
	}
	
    /**
     * Add menu entries to MMES tool menu.
     */
    public void addMenuItems(JMenu toolsMenu, ActionListener al)
    {
		// The fourth string is the action command the listener receives. It must match
		// `ToolLauncher`'s strings exactly, or the launch returns false.
		toolsMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.findretainedmsgs"), "images/16/findretainedmsgs.png", al, "FindDeleteRetainedMessages", 0, 0, true));
		
		toolsMenu.addSeparator();
		
		toolsMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.visualizemessagedata"), "images/16/visualize_message_data.png", al, "VisualizeMessageData", 0, 0, true));
		
		toolsMenu.addSeparator();
		
		toolsMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.messagemovingavg"), "images/16/view-calendar-day.png", al, "MessageMovingAverage", 0, 0, true));
		toolsMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.visualmessagecount"), "images/16/visual_topic_msg_count.png", al, "VisualMessageCount", 0, 0, true));
		
		toolsMenu.addSeparator();

		toolsMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.pingbroker"), "images/16/knmap.png",  al, "PingBroker", 0, 0, true));
		toolsMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.brkrstatusmonitor"), "images/16/broker_status_monitor.png",  al, "BrokerStatusMonitor", 0, 0, true));
		
		toolsMenu.addSeparator();
		
		toolsMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.subscribeserver"), "images/16/subscribe_server.png", al, "SubscribeServer", 0, 0, true));
		toolsMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.publishserver"), "images/16/publish_server.png", al, "PublishServer", 0, 0, true));
    }	
}
