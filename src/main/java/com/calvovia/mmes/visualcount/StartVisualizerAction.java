/*
 * Starts a data-collection worker for a VisualQueueDepthFrame when the frame's subscription dialog
 * fires its action. It switches the frame to the running state, shows the chosen profile's name in
 * the title, and stores the new worker in the frame's refreshWorker field, where the frame's Stop
 * and Close handling can later cancel it.
 */
package com.calvovia.mmes.visualcount;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.about.VisualMessageDataInfo;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.mqtt.monitor.MqttMessageVisualizer;
import com.calvovia.mmes.monitor.mqtt.MqttVisualizeServer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StartVisualizerAction extends AbstractAction
{
    final VisualQueueDepthFrame frame;

    StartVisualizerAction(VisualQueueDepthFrame frame2)
    {
        super();
        frame = frame2;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
    	DebugLog.log("");
    	
    	// Cleared first so that closeWindow cancels this new worker; a true value left over from
    	// an earlier Stop would make it skip the cancel.
    	frame.stopRequested = false;
    	
    	// false means running: the start controls are disabled and the stop controls enabled.
    	frame.updateButtons(false);
    	frame.setTitle(frame.resources.getString("menu.visualizemessagedata") + " [" + VisualMessageDataInfo.abbreviation + frame.frameId + "] : " + frame.subscriptionDialog.getSelectedProfile().name);
    	
    	BrokerProfile bp = frame.subscriptionDialog.getSelectedProfile();
    	// An MQTT version equal to MQTT_VERSION_CODES[1] or [2] selects MqttVisualizeServer. Any other value
    	// selects MqttMessageVisualizer.
    	if (bp.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] || bp.mqttVersion == AppConstants.MQTT_VERSION_CODES[2])
    	{
        	frame.refreshWorker = new MqttVisualizeServer(frame.subscriptionDialog, frame.resources, frame, frame);
        	frame.refreshWorker.start();
    	}
    	else
    	{
        	frame.refreshWorker = new MqttMessageVisualizer(frame.subscriptionDialog, frame.resources, frame, frame);
        	frame.refreshWorker.start();    		
    	}
    }

}
