package com.calvovia.mmes;

import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.mqtt.MqttPublisher;
import com.calvovia.mmes.mqtt2.MqttNewTopicMessage;
import com.calvovia.mmes.worker.MessageHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that sends the properties dialog's message text through a handler picked by the
 * profile's MQTT version.
 */
class ExportAction extends AbstractAction {
	
	final MessagePanel owner;
	
	ExportAction(MessagePanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		MessageHandler tool = null;

		// An MQTT version equal to entry 1 or 2 of MQTT_VERSION_CODES selects MqttPublisher; any other value
		// falls to MqttNewTopicMessage.
		if ((owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1]) || (owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2])) {
            tool = new MqttPublisher(owner.profile, owner.bundle, owner.frame);
        }
		else {
			tool = new MqttNewTopicMessage(owner.profile, owner.bundle, owner.frame);
        }
        if (tool.handlePayload(owner.topicInfo, owner.messageEditDialog.getHeaderData(), owner.messageEditDialog.getDataBytes())) { 
            // good to go 
        }
        // Both references are cleared whatever handlePayload returns.
        owner.messageEditDialog = null;
        owner.selectedMessage = null;
	}

}
