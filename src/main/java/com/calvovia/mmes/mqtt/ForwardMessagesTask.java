/*
 * Sends a list of stored messages to a topic given by name on the broker of the supplied profile,
 * as a background task reporting progress. The topic name arrives as a plain string and is wrapped
 * in a ConnectionEntry in the constructor. run connects via the base class and publishes each
 * message in order with a blocking wait. A finally block then disconnects, after which the
 * progress monitor is closed and an action event with command "MQForwardMessages" goes to the
 * listener. Errors are logged and shown in dialogs rather than thrown, so callers learn of
 * completion only through that event.
 */
package com.calvovia.mmes.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.progress.ProgressMonitor;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.worker.ActionEventTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ForwardMessagesTask extends MqttTaskBase implements ActionEventTask, MqttCallback  {
	private ProgressMonitor     progress;
	private ConnectionEntry     destination;
	/**
	 * Expected to hold PublishMessage objects; run casts each element.
	 */
	private ArrayList           messageList;
    private ActionListener      listener = null;
	
	public ForwardMessagesTask(BrokerProfile inProfile, String inDestination, ArrayList inMessages, ResourceBundle messages3, JFrame parentWindow) {
		super (inProfile, messages3, parentWindow);
		
		messageList  = inMessages;
		this.parentWindow = parentWindow;
		
		// Only the name is used for publishing. The broker name is set to the profile name.
		destination = new ConnectionEntry();
		destination.setName(inDestination);
		destination.setBrokerName(inProfile.name);
		
		// The monitor is started here, before run, with its maximum set to the list size. With an
		// empty list, run still connects and disconnects, and the monitor finishes without any
		// increments.
		progress  = new ProgressMonitor(parentWindow, messages3.getString("dialog.forwardingmessages"), messageList.size());
		progress.start();
	}
	
	@Override
	public void addActionListener(ActionListener inListener) {
		// Registering again replaces the earlier listener.
		listener = inListener;
	}
	
	@Override
	public void run() {
		try {
			boolean connected = connect(this);			
			// When not connected the loop is skipped; the finally block still disconnects, and
			// progress.finish() and the listener below still run.
			
	    	for (int i=0; connected && i < messageList.size(); i++) {
	    		// Errors from a single publish are caught per message, so the remaining messages
	    		// are still attempted. Any other exception type escapes to the outer catch and
	    		// stops the loop.
	    		try {
	    			MqttMessage message = new MqttMessage();
	    			message.setPayload(((PublishMessage)messageList.get(i)).getPayload());
	    			message.setQos(((PublishMessage)messageList.get(i)).getQos());
	    			message.setRetained(((PublishMessage)messageList.get(i)).isRetained());
	    			// The message id, QoS and retained flag are carried over from the stored
	    			// message along with its payload.
	    			message.setId(((PublishMessage)messageList.get(i)).getMessageId());
	    			IMqttDeliveryToken pubToken = client.publish(destination.getName(), message, null, null);
	    			// Waiting on the token makes the loop synchronous, so messages reach the topic
	    			// in list order and progress counts completed deliveries.
	    			pubToken.waitForCompletion();
	    			
                    progress.increment();
	    		}
	    		catch (MqttException mqe) {
	    			DebugLog.log("Error: " + mqe.getMessage());
	    			new MessageDialog (parentWindow, mqe.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);	            	    	}
	    	}
		}
		catch (Exception ex) {
			DebugLog.log("Error: " + ex.getMessage());
			new MessageDialog (parentWindow, ex.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally {
			DebugLog.log("Disconnecting");
			try {
				// Skips disconnecting when the client was never created or its connect failed. The
				// "client is null" log also appears when a client exists but is not connected.
				if (client != null && client.isConnected()) {
					IMqttToken token6 = client.disconnect(null, null);
					token6.waitForCompletion();

					DebugLog.log("Disconnected");
				}
				else {
					DebugLog.log("client is null");
				}
			}
			catch (MqttException mqe) {
				DebugLog.log("Error: " + mqe.getMessage());
				new MessageDialog (parentWindow, mqe.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}

		}

		// Runs after the finally block both on normal completion and after caught errors, so the
		// monitor is closed and the listener notified once.
		progress.finish();
		
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "MQForwardMessages"));
		}
	}

	@Override
	public void connectionLost(Throwable cause) {
		// Only reports the loss; the publish loop in run is not stopped by it.
		DebugLog.log("MQTTDuplicateTopicMessages connectionLost: " + cause.getMessage());
		new MessageDialog (parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		DebugLog.log("MQTTDuplicateTopicMessages deliveryComplete: ");
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		DebugLog.log("MQTTDuplicateTopicMessages messageArrived: ");
	}
}
