/*
 * Removes the selected rows from the table model and passes their messages, with all their texts
 * joined with no separator, to the main window's clipboard copy. Before that, it clears on the
 * broker the topic of each selected retained message, but only when owner.confirmDialog exists and
 * was answered yes. It finishes by setting confirmDialog to null, so a later run without a new
 * dialog changes only the table.
 */
package com.calvovia.mmes;

import com.calvovia.mmes.worker.ConnectionController;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.mqtt.MqttDeleteRetainedTask;
import com.calvovia.mmes.mqtt2.MqttV5DeleteRetainedMessage;
import com.calvovia.mmes.broker2.AppConstants;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class CopyMessagesAction extends AbstractAction {
	final MessagePanel owner;

	CopyMessagesAction(MessagePanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		int confirm = JOptionPane.NO_OPTION;
		int row;
		int count = 0;
		// With no pending dialog, confirm stays NO_OPTION and no retained topic is cleared.
		if (owner.confirmDialog != null) {
			confirm = owner.confirmDialog.getResult();
		}
		StringBuffer buf = new StringBuffer(500000);
		ArrayList<PublishMessage> data = new ArrayList<PublishMessage>();
		int[] arr = owner.table.getSelectedRows();
		PublishMessage[] copied = new PublishMessage[arr.length];
		for (int i = 0; i < arr.length; i++) {
			row = arr[i];
			copied[i] = owner.tableModel.getMessage(row);
			if (copied[i].isRetained()) {
				count++;
			}
			data.add(owner.tableModel.getMessage(row));
			String s = owner.tableModel.getMessageText(row);
			buf.append(s);
		}
		// --------------------------------------------------------
		// If option was selected then delete the selected messages
		// --------------------------------------------------------
		PublishMessage[] deleting = new PublishMessage[count];
		// The second pass fills an array sized by the first pass's count: 5 selected rows with 2
		// retained give a deleting array of length 2.
		count = 0;
		for (int i = 0; i < copied.length; i++) {
			if (copied[i].isRetained()) {
				deleting[count] = copied[i];
				count++;
			}
		}
		if (confirm == JOptionPane.YES_OPTION) {
			// A profile version equal to code 1 or 2 uses MqttDeleteRetainedTask; any other value
			// uses MqttV5DeleteRetainedMessage.
			if (owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] || owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]) {
				ConnectionController worker = new MqttDeleteRetainedTask(owner.profile, owner.bundle, owner.frame);
				// Each worker is started and connected before any clearRetained call, and finished
				// after the last one.
				worker.start();
				worker.openConnection();
				for (int i = 0; i < deleting.length; i++) {
					worker.clearRetained(deleting[i].getTopic());
				}
				worker.finish();
			} else {
				ConnectionController worker = new MqttV5DeleteRetainedMessage(owner.profile, owner.bundle, owner.frame);
				worker.start();
				worker.openConnection();
				for (int i = 0; i < deleting.length; i++) {
					worker.clearRetained(deleting[i].getTopic());
				}
				worker.finish();
			}
		}
		// Removal goes by the captured message objects, so earlier removals cannot change which
		// message a later one targets.
		for (int i = 0; i < copied.length; i++) {
			owner.tableModel.removeMessage(copied[i]);
		}
		((MainWindow) owner.frame).copyToClipboard(data, buf.toString());
		owner.tableModel.fireTableDataChanged();
		owner.confirmDialog = null;
	}
}
