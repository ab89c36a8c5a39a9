/*
 * A Swing menu item that stands for one topic on one connection, labelled "connection name @
 * topic" and shown with a topic icon. getConnection and getTopic give the chosen pair back to
 * whoever handles the menu action.
 */
package com.calvovia.mmes.broker2;

import com.calvovia.AppResources;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class TopicMenuItem extends JMenuItem
{
    private ConnectionEntry  connection = null;
    private String           topic = null;

    public TopicMenuItem(ConnectionEntry connection, String topic)
    {
    	// The connection is dereferenced right away, so it must not be null; a name "A" and topic
    	// "x/y" give the label "A @ x/y".
    	super(connection.getName() + " @ " + topic);
    	
        this.connection = connection;
        this.topic = topic; 
        
        // resolved relative to the AppResources package
        URL resource = AppResources.class.getResource("images/16/topic.png");
		// The icon is set once, here, at construction.
		this.setIcon(new ImageIcon(resource));
    }
    
    @Override
	public String toString()
    {
        // Rebuilds the text from the connection's current name, so after a rename it can differ
        // from the label fixed at construction.
        return connection.getName() + " @ " + topic;
    }
    
    public ConnectionEntry getConnection()
    {
        return connection;
    }

    public String getTopic()
    {
        return topic;
    }
}
