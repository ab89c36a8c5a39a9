/*
 * Builds one payload of messageSize ASCII characters, connects a client of its own with itself as
 * callback, and publishes that payload messageCount times. Each publish waits for completion, and
 * the finally in run disconnects on every path. Because running is volatile, a stopPublishing call
 * from another thread halts the loop.
 */
package com.calvovia.mmes.monitor.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.monitor.task.Sampler;
import com.calvovia.mmes.mqtt.MqttTaskBase;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Publishes a fixed number of same-size messages to one topic, then disconnects. getStartTime()
 * returns the nanoTime at which publishing started, for the caller's elapsed-time figure.
 */
public class PublishWorker extends MqttTaskBase implements Sampler, MqttCallback {
	private ResourceBundle bundle;
	private JFrame frame;
	private ConnectionEntry publishOptions;
	/**
	 * A character count, and also a byte count, since every character is ASCII.
	 */
	private int messageSize;
	private volatile boolean running = true;
	private int messageCount;
  	/**
  	 * Holds the construction time until publishMessages resets it, and keeps that value if connect
  	 * fails.
  	 */
  	private long startTime = System.nanoTime(); 

	public PublishWorker(BrokerProfile src, ConnectionEntry connOptions, int count, int size, ResourceBundle b, JFrame f) {
		super(src, b, f);
		this.bundle = b;
		this.frame = f;
		publishOptions = connOptions;
		messageCount = count;
		messageSize = size;
	}

	@Override
	public void run() {
		try	{
			if (connect(this)) {
				publishMessages();
			}
		} catch (Exception e) {
			running = false;			
			DebugLog.log("run: " + e.getMessage());
			new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally {
			try {
				if (client != null && client.isConnected()) {
					client.disconnect(null, null).waitForCompletion();
				}
				else {
					DebugLog.log("client is null");
				}
			} catch (MqttException e) {
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
	}

	private boolean publishMessages() {
		// The payload repeats this 62-character alphabet: a size of 150 gives two full copies (124
		// characters) plus the first 26.
		final String chars="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuffer payload = new StringBuffer();
		for (int i=0; i<(messageSize / chars.length()); i++)
			payload.append(chars);
		// Appends the remainder; a size of 62 needs no remainder, and a size of 0 leaves the
		// payload empty.
		if (payload.length() < messageSize) {
			payload.append(chars.substring(0, messageSize - payload.length()));
		}
		byte[] body = payload.toString().getBytes();

		// Set after the payload is built, so building it is not part of the timing.
		startTime = System.nanoTime(); 

		// stopPublishing() clears running, which stops the loop before the next publish. A failed
		// publish is reported and the loop goes on.
		for (int i=0; (running) && (i < messageCount); ++i) {
			try {
				// Each publish blocks until it completes, so messages go out one at a time.
				client.publish(publishOptions.getName(), 
							   body, 
							   publishOptions.getQos(), 
							   publishOptions.isRetained()).waitForCompletion();
			} catch (MqttException e) {
				DebugLog.log("MqttException: " + e.getMessage());
				new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}

		return true;
	}
	
	@Override
	public void stopPublishing() {
		running = false;
	}
	
	@Override
	public double getStartTime() {
		return startTime;
	}
	
	@Override
	public void connectionLost(Throwable cause) {
		DebugLog.log("connectionLost: " + cause.getMessage());
		new MessageDialog(frame, "[A] " + cause.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}
	
	@Override
	public void messageArrived(String topic, MqttMessage message) {
	}
	
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

}
