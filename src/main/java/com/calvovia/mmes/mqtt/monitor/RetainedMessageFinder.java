/*
 * Subscribes to one topic filter, taken with its QoS from a ConnectionEntry, and passes the topic
 * name of each retained message it receives to the parent RetainedMsgsFrame. It then idles until
 * cancel clears the running flag. After a successful connect, the frame's onWorkerFinished runs
 * once the finally block has disconnected. If connect returns false, it runs before the early
 * return. Failures are logged and shown in dialogs.
 */
package com.calvovia.mmes.mqtt.monitor;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.monitor.task.RetainedSearchTask;
import com.calvovia.mmes.mqtt2.ImportTaskBase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class RetainedMessageFinder extends ImportTaskBase implements RetainedSearchTask, MqttCallback 
{
	/**
	 * Its name is used as the topic filter and its QoS as the subscription QoS.
	 */
	private ConnectionEntry subscription;
	/**
	 * Volatile because cancel runs on another thread from the loop in run.
	 */
	private volatile boolean running = true;

	public RetainedMessageFinder (BrokerProfile selectedProfile, ConnectionEntry desc, ResourceBundle bundle, JFrame parent)
	{
		super(selectedProfile, bundle, parent);

		subscription = desc;
		// Stores the frame in the inherited parentWindow field; run and messageArrived cast it to
		// RetainedMsgsFrame.
		parentWindow = parent;
	}

	@Override
	public void run() 
	{
		try
		{
			// This early return skips the onWorkerFinished notification at the end of run, so the
			// frame is told here; the finally block still executes.
			if (connect(this) == false)
			{
				((com.calvovia.mmes.gui.retained.RetainedMsgsFrame) parentWindow).onWorkerFinished();
				return;
			}
			
			// Under MQTT, retained messages matching the filter are sent right after the
			// subscription with the retain flag set, which is what messageArrived checks.
			client.subscribe(subscription.getName(),  subscription.getQos(), null, null).waitForCompletion();

			// The loop only waits, so cancel takes effect within about half a second.
			while (running)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					// ignore
				}
			}
		}
		catch (Exception e)
		{
			// After the dialog, the finally block and the finished notification still run.
			running = false;
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally
		{
			DebugLog.log("MQTTv5FindRetainedMessages: run: Disconnecting");
			try 
			{
				// client can be null when connect failed before creating it.
				if ((client != null) && (client.isConnected()))
				{
					client.disconnect(null, null).waitForCompletion();
					DebugLog.log("MQTTv5FindRetainedMessages: run: Disconnected");
				}
				else
				{
					DebugLog.log("MQTTv5FindRetainedMessages: run: client is null");
				}
			} 
			catch (MqttException e) 
			{
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		((com.calvovia.mmes.gui.retained.RetainedMsgsFrame) parentWindow).onWorkerFinished();
	}

	@Override
	public void cancel() 
	{
		// Only clears the flag; run then disconnects and notifies the frame.
		running = false;
	}

	public void connectionLost(Throwable cause) 
	{
		DebugLog.log("MQTTv5FindRetainedMessages connectionLost: " + cause.getMessage());
		new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	@Override
	public void deliveryComplete(IMqttToken token) 
	{
		
	}

	@Override
	public void messageArrived(String topicName, MqttMessage message) 
	{
		// Messages without the retain flag, such as live publishes, are ignored.
		if (message.isRetained())
		{
			((com.calvovia.mmes.gui.retained.RetainedMsgsFrame) parentWindow).logTopic(topicName);
		}
	}

	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties)
	{
		
		
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI)
	{
		
		
	}

	@Override
	public void disconnected(MqttDisconnectResponse response)
	{
		
		
	}

	@Override
	public void mqttErrorOccurred(MqttException exception)
	{
		DebugLog.log("MQTTv5FindRetainedMessages mqttErrorOccurred: " + exception.getMessage());
		new MessageDialog(parentWindow, "[A] " + exception.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}
}
