package com.calvovia.mmes;

import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.mqtt.MqttDeleteRetainedTask;
import com.calvovia.mmes.mqtt2.MqttV5DeleteRetainedMessage;
import com.calvovia.mmes.worker.ConnectionController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Removes the selected messages from the table. When the retained-message question stored in
 * owner.confirmDialog was answered yes, the retained ones are also cleared on the broker.
 */
class DeleteSelectedAction extends AbstractAction
{
	final MessagePanel owner;

	DeleteSelectedAction(MessagePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// No stored question (no retained message selected) means nothing is cleared on the broker.
		int confirm = JOptionPane.NO_OPTION;
		if (owner.confirmDialog != null)
		{
			confirm = owner.confirmDialog.getResult();
		}

		int[] rows = owner.table.getSelectedRows();
		PublishMessage[] selected = new PublishMessage[rows.length];
		for (int i = 0; i < rows.length; i++)
		{
			selected[i] = owner.tableModel.getMessage(rows[i]);
		}

		if (confirm == JOptionPane.YES_OPTION)
		{
			ConnectionController worker = null;
			if ((owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1]) || (owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]))
			{
				worker = new MqttDeleteRetainedTask(owner.profile, owner.bundle, owner.frame);
			}
			else
			{
				worker = new MqttV5DeleteRetainedMessage(owner.profile, owner.bundle, owner.frame);
			}
			// start, connect, one empty retained publish per topic, then end the run loop.
			worker.start();
			worker.openConnection();
			for (int i = 0; i < selected.length; i++)
			{
				if (selected[i].isRetained())
				{
					worker.clearRetained(selected[i].getTopic());
				}
			}
			worker.finish();
		}

		for (int i = 0; i < selected.length; i++)
		{
			owner.tableModel.removeMessage(selected[i]);
		}
		owner.tableModel.fireTableDataChanged();
		owner.confirmDialog = null;
	}
}
