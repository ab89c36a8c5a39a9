/*
 * Runs after the user answers the delete confirmation. On Yes it connects to the selected broker
 * and clears the retained message of each topic chosen in the frame's topics dialog. It picks one
 * of two ConnectionController implementations by the broker's MQTT version code and drives it
 * through a fixed call sequence. It then drops the frame's references to both dialogs.
 */
package com.calvovia.mmes.gui.retained;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.mqtt.MqttDeleteRetainedTask;
import com.calvovia.mmes.mqtt2.MqttV5DeleteRetainedMessage;
import com.calvovia.mmes.worker.ConnectionController;

/**
 * This listener is called when the deletion confirmation is confirmed.
 */
class ConfirmDeleteAction extends AbstractAction {
	
	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Data declarations                                                     */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	final RetainedMsgsFrame tf;

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Constructors                                                          */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	ConfirmDeleteAction(RetainedMsgsFrame parent) {
		// The frame holds the confirmation dialog, the topics dialog, the broker profile and the
		// resource bundle this action reads.
		tf = parent;
	}

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Methods                                                               */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Yes is the confirming choice. Any other choice deletes nothing but still clears
		// both dialog references below.
		int selected = tf.deleteDialog.getSelectedOption();

		if (selected == JOptionPane.YES_OPTION) {
			String topics[] = tf.topicListDialog.getDeletedTopics();
			
			ConnectionController controller = null;

			// Version codes at indexes 1 and 2 of MQTT_VERSION_CODES use MqttDeleteRetainedTask;
			// every other code uses MqttV5DeleteRetainedMessage.
			if ((tf.broker.mqttVersion == AppConstants.MQTT_VERSION_CODES[1]) || 
				(tf.broker.mqttVersion == AppConstants.MQTT_VERSION_CODES[2])) {
				controller = new MqttDeleteRetainedTask(tf.broker, tf.messages, tf);
			}
			else {
				controller = new MqttV5DeleteRetainedMessage(tf.broker, tf.messages, tf);
			}
			
			// The calls are kept in this order: start, openConnection, one clearRetained per topic,
			// then finish.
			controller.start();
			controller.openConnection();

	        // An empty topics array still opens and finishes the connection, with no clearRetained
	        // calls.
	        for (int i=0; i < topics.length; i++) {
				controller.clearRetained(topics[i]);
			}
			controller.finish();
		}

		// Cleared for every answer, so a later Stop builds fresh dialogs instead of reusing these.
		tf.deleteDialog = null;
		tf.topicListDialog = null;
	}
}
