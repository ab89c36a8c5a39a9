package com.calvovia.mmes;

import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.mqtt.MqttPublisher;
import com.calvovia.mmes.mqtt2.MqttNewTopicMessage;
import com.calvovia.mmes.worker.MessageHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that passes the edit dialog's payload for the selected message to a handler picked
 * by MQTT version.
 */
class SaveAction extends AbstractAction {
	
	final MessagePanel owner;
	
	SaveAction(MessagePanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		MessageHandler tool = null;

		// Same MQTT version test as ExportAction: codes 1 or 2 use MqttPublisher, all others
		// MqttNewTopicMessage.
		if ((owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1]) || (owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2])) {
            tool = new MqttPublisher(owner.profile, owner.bundle, owner.frame);
        }
		else {
			tool = new MqttNewTopicMessage(owner.profile, owner.bundle, owner.frame);
        }
        if (tool.handleMessageText(owner.topicInfo, owner.selectedRecord, owner.editDialog.getXmlText())) { 
            // good to go 
        }
        // Both references are cleared whatever handleMessageText returns.
        owner.editDialog = null;
        owner.selectedMessage = null;
	}

}
