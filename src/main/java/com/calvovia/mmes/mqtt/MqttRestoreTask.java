/*
 * Replays messages saved in a MessageStore database onto one MQTT topic as a background task. The
 * constructor opens the store, records its row count, prepares the select and starts a progress
 * monitor. run() then connects, publishes rows 0 through count-1 in order, disconnects and closes
 * the store. Finally it finishes the progress monitor and sends a "WMQActionRestoreQueueDone"
 * ActionEvent to the listener.
 */
package com.calvovia.mmes.mqtt;

import com.calvovia.common.gui.progress.ProgressMonitor;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker.MessageStore;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.worker.PendingCounter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttRestoreTask extends MqttTaskBase implements PendingCounter, MqttCallback 
{
	private ResourceBundle bundle;
	private ProgressMonitor 	progressTask;
	private ConnectionEntry 		topic;
	/**
	 * Serves both as the loop bound in run() and as the pending count exposed through
	 * getMessageCount(); it is -1 when the store could not be set up.
	 */
	private int					messageCount = 0;
	private MessageStore		store        = null;
	private ActionListener		listener;
	
	public MqttRestoreTask(BrokerProfile profile, ConnectionEntry t, String dbRef, ResourceBundle bundle, JFrame frame, ActionListener listener) 
	{
		super(profile, bundle, frame);
		this.bundle = bundle;
		topic = t;
		parentWindow = frame;
		this.listener = listener;
		
		// prepareSelect must succeed here before run() calls readMessage, because run() does no
		// store setup of its own.
		try {
			store  = new MessageStore(dbRef, profile.timeZoneId, bundle, frame);
			store.openConnection();
			messageCount = store.getRowCount(); 
			store.prepareSelect();
		} catch (ClassNotFoundException e) {
			DebugLog.log("ClassNotFoundException: " + e.getMessage());
			new MessageDialog(parentWindow, "ClassNotFoundException: " + e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			// A count of -1 makes the loop in run() do no iterations, so the task connects and
			// disconnects without publishing.
			messageCount = -1;
		}
		
		// The monitor is started in the constructor and finished only at the end of run(), so it
		// stays open until the task has run.
		progressTask = new ProgressMonitor(parentWindow, bundle.getString("dialog.restoremessagestotopic"), messageCount);
		progressTask.start();
	}

	@Override
	public void run() 
	{
		try {
			if (connect(this) == true) {
				for (int i = 0; i < messageCount; i++) {
					try {						
						MqttMessage message = new MqttMessage();
						// Each field is fetched through its own readMessage(i) call for the same
						// row index i.
						message.setPayload(store.readMessage(i).getPayload());
						message.setQos(store.readMessage(i).getQos());
						message.setRetained(store.readMessage(i).isRetained());
						message.setId(store.readMessage(i).getMessageId());					
						client.publish(topic.getName(), message, null, null).waitForCompletion();
					} catch (MqttException e) {
						DebugLog.log("Error: " + e.getMessage());
						new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
					}
				}
			} else {
				// The finally block still disconnects and closes the store. Execution then continues
				// to progressTask.finish() and the listener notification.
				DebugLog.log("Not connected");
			}
		} catch(Exception e) {
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		} finally {
			DebugLog.log("Disconnecting");				
			try {
				if (client != null && client.isConnected()) {
					client.disconnect(null, null).waitForCompletion();
					DebugLog.log("Disconnected");				
				} else {
					DebugLog.log("client is null");				
				}
			} catch (MqttException e) {
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}				
			// store is null only when the MessageStore constructor itself threw; otherwise it is
			// closed even if the connection failed.
			if (store != null) {
				store.close();
			}
		}
		
		// These steps run after the finally block whatever the outcome, so the listener hears of
		// completion even after errors or zero messages.
		progressTask.finish();
		ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "WMQActionRestoreQueueDone");
		listener.actionPerformed(actionEvent);
	}
	
	@Override
	public int getMessageCount()
	{
		// Returns the row count read in the constructor, or -1 after a ClassNotFoundException.
		return messageCount;
	}

	public void connectionLost(Throwable cause) 
	{
		DebugLog.log("MQTTRestoreTopic connectionLost: " + cause.getMessage());			
		new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	public void deliveryComplete(IMqttDeliveryToken token) 
	{
		DebugLog.log("MQTTRestoreTopic deliveryComplete: ");			
	}

	public void messageArrived(String topic, MqttMessage message) 
	{
		DebugLog.log("MQTTRestoreTopic messageArrived: ");					
	}
}
