package com.calvovia.mmes;

import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.mqtt.MqttPublisher;
import com.calvovia.mmes.mqtt2.MqttNewTopicMessage;
import com.calvovia.mmes.worker.MessageHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Publishes the bytes of the hex editor, with the header of the message being edited, through a
 * handler picked by the profile's MQTT version.
 */
class ConfirmSaveAction extends AbstractAction
{
	final MessagePanel owner;

	ConfirmSaveAction(MessagePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		MessageHandler tool = null;

		if ((owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1]) || (owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]))
		{
			tool = new MqttPublisher(owner.profile, owner.bundle, owner.frame);
		}
		else
		{
			tool = new MqttNewTopicMessage(owner.profile, owner.bundle, owner.frame);
		}
		tool.handlePayload(owner.topicInfo, owner.selectedRecord, owner.hexEditDialog.getData());

		owner.hexEditDialog = null;
		owner.selectedRecord = null;
	}
}
