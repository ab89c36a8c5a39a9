/*
 * Publishes MQTT messages to the topic named by a ConnectionEntry, taking the payload as a plain
 * string, a text body, a raw byte array or a list of stored messages. Each handler opens a
 * connection through the inherited connect(), passing this object as the MqttCallback, and
 * publishes over the shared client field. It blocks on each publish token, then disconnects in a
 * finally block. Errors are logged, shown in a modal error dialog and reported as a false return
 * value, so callers learn the outcome only from the boolean.
 */
package com.calvovia.mmes.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.model.MessageRecord;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.worker.MessageHandler;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttPublisher extends MqttTaskBase implements MessageHandler, MqttCallback 
{
	/**
	 * Kept so that error dialog titles can be looked up with the "popup.error" key, both in the
	 * handlers and in connectionLost.
	 */
	private ResourceBundle bundle;
	public MqttPublisher(BrokerProfile profile, ResourceBundle bundle, JFrame frame)
	{
		super(profile, bundle, frame);
		this.bundle = bundle;
		this.parentWindow = frame;
	}

	// Each publish method connects, publishes and always disconnects afterwards.
	@Override
	public boolean handleTopic(ConnectionEntry entry, String msgName) 
	{
		// rc becomes false when connect() fails or throws, or when a publish MqttException is
		// caught inside, logged and shown.
		boolean rc  = true;

		try {
			// The publisher passes itself as the MqttCallback, so connection loss during a publish
			// reaches connectionLost below.
			if (connect(this) == true) {
				try {
					// The string is encoded with the platform default charset. QoS and the
					// retained flag come from the entry itself here, while the two header-based
					// handlers take them from the MessageRecord instead. waitForCompletion blocks
					// the calling thread until the broker acknowledges according to that QoS.
					client.publish(entry.getName(), 
									msgName.getBytes(), 
									entry.getQos(), 
									entry.isRetained()).waitForCompletion();
				} catch (MqttException e) {
					rc = false;
					DebugLog.log("Error: " + e.getMessage());
					new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
				}
			} else {
				rc = false;
			}
		} catch (Exception e) {
			// This outer catch handles exceptions thrown by connect() and unchecked errors such as
			// a null entry or message, so they become a false result rather than escaping.
			rc = false;
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		} finally {
			DebugLog.log("Disconnecting");				
			try {
				// Disconnect is tried only while a connection is open; after a failed connect the
				// else branch logs "client is null" even when the client object exists but is not
				// connected.
				if (client != null && client.isConnected()) {
					client.disconnect(null, null).waitForCompletion();
					DebugLog.log("Disconnected");				
				} else {
					DebugLog.log("client is null");				
				}
			} catch (MqttException e) {
				// A failed disconnect shows a dialog but leaves rc unchanged, so a publish that
				// succeeded still returns true.
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}				
		}
		
		return rc;		
	}

	@Override
	public boolean handleMessageText(ConnectionEntry entry, MessageRecord header, String text) 
	{
		boolean rc  = true;

		try {
			if (connect(this) == true) {
				try {
					// The text is converted with the platform default charset, and delivery
					// settings follow the header rather than the entry.
					client.publish(entry.getName(), 
									text.getBytes(), 
									header.getQos(),
									header.isRetained()).waitForCompletion();
				} catch (MqttException e) {
					rc = false;
					DebugLog.log("Error: " + e.getMessage());
					new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
				}
			} else {
				rc = false;
			}
		} catch (Exception e) {
			rc = false;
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
		}
		
		return rc;
	}

	@Override
	public boolean handleTopics(ConnectionEntry entry, ArrayList topics) 
	{
		boolean rc  = true;

		try {
			if (connect(this) == true) {
				// All items share one connection. An MqttException on one item sets rc to false
				// but the loop goes on. For example, with three items where the second fails,
				// items one and three are still sent and the method returns false. An empty list
				// connects, sends nothing, disconnects and returns true.
				for(int i = 0; i < topics.size(); i++) {
					try {
						MqttMessage message = new MqttMessage();
						// Every element must be a PublishMessage; any other type throws
						// ClassCastException, which the outer catch handles, skipping all
						// remaining items.
						message.setPayload(((PublishMessage) topics.get(i)).getPayload());
						message.setQos(((PublishMessage) topics.get(i)).getQos());
						message.setRetained(((PublishMessage) topics.get(i)).isRetained());
						// The stored message id is copied onto the outgoing message along with
						// payload, QoS and retained flag.
						message.setId(((PublishMessage) topics.get(i)).getMessageId());					
						client.publish(entry.getName(), message, null, null).waitForCompletion();
					} catch (MqttException e) {
						rc = false;
						DebugLog.log("Error: " + e.getMessage());
						new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
					}
				}
			} else {
				rc = false;
			}
		} catch (Exception e) {
			rc = false;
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
		}
		
		return rc;		
	}

	@Override
	public boolean handlePayload(ConnectionEntry entry, MessageRecord header, byte[] payload) 
	{
		boolean rc  = true;

		try {
			if (connect(this) == true) {
				try {
					// The byte array is published exactly as given, with no charset conversion.
					client.publish(entry.getName(), 
									payload, 
									header.getQos(), 
									header.isRetained()).waitForCompletion();
				} catch (MqttException e) {
					rc = false;
					DebugLog.log("Error: " + e.getMessage());
					new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
				}
			} else {
				rc = false;
			}
		} catch (Exception e) {
			rc = false;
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
		}
		
		return rc;
	}

	public void connectionLost(Throwable cause) 
	{
		// Runs on the client's callback thread when the connection drops; the "[A]" prefix marks
		// this dialog apart from the publish-error dialogs.
		DebugLog.log("MQTTv3NewTopicMessage connectionLost: " + cause.getMessage());
		new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	public void deliveryComplete(IMqttDeliveryToken token) 
	{
		// Only logs; completion is already awaited through waitForCompletion in each handler.
		DebugLog.log("MQTTv3NewTopicMessage deliveryComplete: ");			
	}

	public void messageArrived(String topic, MqttMessage message) 
	{
		// The publisher subscribes to nothing, so this callback only logs.
		DebugLog.log("MQTTv3NewTopicMessage messageArrived: ");			
	}	
}
