/*
 * Runs when the user confirms a topic in the frame's topic picker. It stores the chosen topic and
 * broker on the frame, resets the display for a new search, and starts a search worker chosen by
 * the broker's MQTT version code. The frame's Stop, Close and window-closing paths later cancel
 * that worker through the fields set here.
 */
package com.calvovia.mmes.gui.retained;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.monitor.worker.mqtt.RetainedMessageSearch;
import com.calvovia.mmes.mqtt.monitor.RetainedMessageFinder;

/**
 * This listener is called when the user selects the "Start" button on
 * the topic select dialog.
 */
class TopicSelectAction extends AbstractAction {
	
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
	TopicSelectAction(RetainedMsgsFrame parent) {
		tf = parent;
	}

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Methods                                                               */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent e) {
		// Retrieve the topic and broker that the user selected
		tf.topicInfo = tf.topicPicker.getSelection();
	    tf.broker = tf.topicPicker.getBrokerProfile();
		
	    // The read-only field shows the choice as the topic name, " @ " and the broker name.
	    tf.topicField.setText(tf.topicInfo.getName() + " @ " + tf.broker.name);
	    tf.setRunningState();
	    // Clearing the text area and seenTopics together keeps them in step, so topics from an
	    // earlier search are neither shown nor skipped as duplicates.
	    tf.messageArea.setText("");
	    tf.seenTopics.clear();

        // Pick the search worker that matches the broker's MQTT version.
		if ((tf.broker.mqttVersion != AppConstants.MQTT_VERSION_CODES[1]) &&
			(tf.broker.mqttVersion != AppConstants.MQTT_VERSION_CODES[2])) {
			// Any version code other than those at indexes 1 and 2 of MQTT_VERSION_CODES uses
			// RetainedMessageFinder; those two use RetainedMessageSearch.
			tf.worker = new RetainedMessageFinder(tf.broker, tf.topicInfo, tf.messages, tf);
			tf.worker.start();
		}
		else {
			tf.worker = new RetainedMessageSearch(tf.broker, tf.topicInfo, tf.messages, tf);
			tf.worker.start();
		}
		
		// The flag is cleared only after the worker has started. The picker reference is dropped
		// because a new one is built on the next Start.
		tf.cancelled = false;
		tf.topicPicker = null;
   }
}
