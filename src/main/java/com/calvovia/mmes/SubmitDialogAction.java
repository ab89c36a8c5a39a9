package com.calvovia.mmes;

import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.mqtt.ForwardMessagesTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

/**
 * Forwards the selected messages to the topic named in the forward dialog, in a background task
 * picked by the profile's MQTT version.
 */
class SubmitDialogAction extends AbstractAction
{
	final MessagePanel owner;

	SubmitDialogAction(MessagePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String topicName = owner.forwardDialog.getTopicName();

		int[] rows = owner.table.getSelectedRows();
		ArrayList messageList = new ArrayList();
		for (int i = 0; i < rows.length; i++)
		{
			messageList.add(owner.tableModel.getMessage(rows[i]));
		}

		if ((owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1]) || (owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]))
		{
			owner.actionThread = new ForwardMessagesTask(owner.profile, topicName, messageList, owner.bundle, owner.frame);
		}
		else
		{
			owner.actionThread = new com.calvovia.mmes.mqtt2.ForwardMessagesTask(owner.profile, topicName, messageList, owner.bundle, owner.frame);
		}
		owner.actionThread.addActionListener(new ClearDialogAction(owner));
		owner.actionThread.start();

		// The next forward dialog is prefilled with this topic.
		owner.pendingTopic = topicName;
		owner.forwardDialog = null;
	}
}
