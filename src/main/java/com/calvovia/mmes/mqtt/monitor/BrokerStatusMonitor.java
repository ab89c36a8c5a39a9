/*
 * Connects with this object as the MQTT v5 callback, subscribes at QoS 1 to a fixed list of broker
 * $SYS topics, and then idles until cancel clears the running flag. The actual work happens in
 * messageArrived on the client's callback thread. It looks up the text field registered for the
 * exact incoming topic name, writes the payload into it, and notifies the parent window. Errors
 * from connecting or subscribing are reported to the parent and shown in a dialog. However run
 * ends, its finally block disconnects the client if it is still connected.
 */
package com.calvovia.mmes.mqtt.monitor;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.monitor.task.Stoppable;
import com.calvovia.mmes.mqtt2.ImportTaskBase;
import com.calvovia.mmes.broker2.BrokerProfile;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * Subscribes to the broker's $SYS status topics and copies each payload into the text field
 * registered for that topic until cancelled. The parent window must be a BrokerStatusMonitor,
 * because it is cast to one on error and on every message.
 */
public class BrokerStatusMonitor extends ImportTaskBase implements Stoppable, MqttCallback
{
	/**
	 * Volatile because cancel runs on a different thread from the loop in run; a failure in run
	 * also clears it.
	 */
	private volatile boolean running = true;
	/**
	 * Raw table from the caller, used as is; each key is a full topic name and each value must be
	 * a JTextField, because messageArrived casts it.
	 */
	private Hashtable fieldsByTopic;

	/**
	 * Filters ending in "+" match one extra topic level, so their messages arrive under the
	 * concrete topic name, and the field table needs entries for those concrete names rather than
	 * for the filter.
	 */
	private String[] brokerStatusTopics = 
		{
        "$SYS/broker/changeset",
        "$SYS/broker/timestamp",
        "$SYS/broker/uptime",
        "$SYS/broker/version",
        "$SYS/broker/subscriptions/count",
        "$SYS/broker/bytes/received",
        "$SYS/broker/bytes/sent",
        "$SYS/broker/load/bytes/received",
        "$SYS/broker/load/bytes/sent",
        "$SYS/broker/clients/connected",
        "$SYS/broker/clients/disconnected",
        "$SYS/broker/clients/expired",
        "$SYS/broker/clients/maximum",
        "$SYS/broker/clients/total",
        "$SYS/broker/messages/inflight",
        "$SYS/broker/messages/stored",
        "$SYS/broker/messages/retained/count",
        "$SYS/broker/messages/received",
        "$SYS/broker/messages/sent",
        "$SYS/broker/messages/publish/received",
        "$SYS/broker/messages/publish/sent",
        "$SYS/broker/messages/publish/dropped",
        "$SYS/broker/publish/messages/received",
        "$SYS/broker/publish/messages/sent",
        "$SYS/broker/publish/messages/dropped",
        "$SYS/broker/load/bytes/received/+",
        "$SYS/broker/load/bytes/sent/+",
        "$SYS/broker/load/connections/+",
        "$SYS/broker/load/messages/received/+",
        "$SYS/broker/load/messages/sent/+",
        "$SYS/broker/load/publish/dropped/+",
        "$SYS/broker/load/publish/received/+",
        "$SYS/broker/load/publish/sent/+",
        "$SYS/broker/load/sockets/+"
	};

	public BrokerStatusMonitor (BrokerProfile selectedProfile, Hashtable hashtable, ResourceBundle bundle, JFrame parent) 
	{
		super(selectedProfile, bundle, parent);
		fieldsByTopic = hashtable;
		// Stores the frame in the inherited parentWindow field, which is used for dialogs and for
		// the onChildAction notifications.
		parentWindow  = parent;
	}

	@Override
	public void run() 
	{
		try 
		{
			// A false result ends run without subscribing; the finally block below still runs its
			// disconnect check.
			if (connect(this) == false)
			{
				return;
			}
			
			for (int i = 0; i < brokerStatusTopics.length; i++)
			{
				// Each subscribe blocks until acknowledged; a failure throws into the outer catch
				// and skips the remaining topics.
				client.subscribe(brokerStatusTopics[i],  1, null, null).waitForCompletion();
			}
			
			// The loop only waits, and polling every 500 ms lets cancel take effect within about
			// half a second; interrupts are swallowed, so only cancel or an exception ends it.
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
			((com.calvovia.mmes.about.window.BrokerStatusMonitor) parentWindow).onChildAction("WMQActionError");
			running = false;
			DebugLog.log("MQTTv5BrokerStatusMonitor: run: " + e.getLocalizedMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally
		{
			DebugLog.log("MQTTv5BrokerStatusMonitor: run: Disconnecting");
			try 
			{
				// client can be null when connect failed before creating it, and disconnecting is
				// attempted only while connected.
				if ((client != null) && (client.isConnected()))
				{
					client.disconnect(null, null).waitForCompletion();
					DebugLog.log("MQTTv5BrokerStatusMonitor: run: Disconnected");
				}
				else
				{
					DebugLog.log("MQTTv5BrokerStatusMonitor: run: client is null");
				}
			} 
			catch (MqttException e) 
			{
				DebugLog.log("MQTTv5BrokerStatusMonitor: run: " + e.getLocalizedMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
	}

	@Override
	public void cancel() 
	{
		// Only clears the flag; the run thread notices on its next wake-up and disconnects in its
		// finally block.
		running = false;
	}

	public void connectionLost(Throwable cause) 
	{
		// Only logs and shows a dialog; running is left true, so run keeps waiting until cancel.
		DebugLog.log("MQTTv5BrokerStatusMonitor: connectionLost: " + cause.getLocalizedMessage());
		new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	@Override
	public void deliveryComplete(IMqttToken token) 
	{
		
	}

	@Override
	public void messageArrived(String topicName, MqttMessage message) 
	{
		DebugLog.log("MQTTv5BrokerStatusMonitor messageArrived: Topic: " + topicName + "    '" + new String(message.getPayload()) + "'");

		// Exact-match lookup, so a message on a topic with no registered field is logged and
		// dropped; the parent is notified of more data either way.
		JTextField field = (JTextField) fieldsByTopic.get(topicName);
		if (field != null)
		{
			field.setText(new String(message.getPayload()));
		}
		else
		{
			DebugLog.log("Topic Not Found:\t" + topicName);
		}
		((com.calvovia.mmes.about.window.BrokerStatusMonitor) parentWindow).onChildAction("WMQActionMoreData");
	}

	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties)
	{
		DebugLog.log("MQTTv5BrokerStatusMonitor authPacketArrived: ");
		
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI)
	{
		DebugLog.log("MQTTv5BrokerStatusMonitor connectComplete: ");
		
	}

	@Override
	public void disconnected(MqttDisconnectResponse response)
	{
		DebugLog.log("MQTTv5BrokerStatusMonitor disconnected: ");
		
	}

	@Override
	public void mqttErrorOccurred(MqttException exception)
	{
		// Logged and shown to the user; the run loop is not stopped.
		DebugLog.log("MQTTv5BrokerStatusMonitor mqttErrorOccurred: " + exception.getMessage());
        new MessageDialog(parentWindow, exception.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		
	}
}
