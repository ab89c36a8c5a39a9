/*
 * Handles the topic selection dialog's action. It copies the chosen topic and broker profile into
 * the window, shows them, clears earlier results and starts a discovery thread that matches the
 * profile's MQTT version.
 */
package com.calvovia.mmes.discover;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.calvovia.mmes.broker2.AppConstants;

class StartAction extends AbstractAction 
{
    final DiscoverWindow owner;
    
    StartAction(DiscoverWindow owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        owner.topic      = owner.startDialog.getSelection();
        owner.connection = owner.startDialog.getBrokerProfile();
        
        owner.topicField.setText(owner.topic.getName() + " @ " + owner.connection.name);
        owner.showRunningState();
        // Clearing both the text area and the topic set lets topics from an earlier run be listed
        // again.
        owner.topicArea.setText("");
        owner.discoveredTopics.clear();

        // The profile's MQTT version is compared with entries 1 and 2 of MQTT_VERSION_CODES to pick
        // the v3 thread. Any other value uses the v5 thread.
        if (owner.connection.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] ||
	        owner.connection.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]) 
        {
        	owner.discoveryWorker = new com.calvovia.mmes.mqtt.TopicDiscoveryTask(owner.connection, 
        			                           owner.topic, 
								    		   owner.bundle, 
								    		   owner);
        	owner.discoveryWorker.start();
		}
        else	
        {
        	owner.discoveryWorker = new com.calvovia.mmes.mqtt2.MqttV5DiscoverTopics(owner.connection, 
        			                           owner.topic, 
								    		   owner.bundle, 
								    		   owner);
        	owner.discoveryWorker.start();
		}
        // stopped is cleared after the worker starts, so hideAndDispose treats this run as active.
        owner.stopped = false;
        
        // Drops the used dialog; showConnectDialog builds a new one for the next run.
        owner.startDialog = null;	    
    }
}
