/*
 * Subscribes to a topic filter on the profile's broker and passes the topic of every arriving
 * message to the DiscoverWindow that serves as the parent window, until cancelled. run connects
 * with this object as callback, subscribes, then idles in a polling loop on the running flag,
 * which cancel clears. Afterwards it disconnects and calls onDiscoveryStopped on the window. The
 * parent window must be a DiscoverWindow, since it is cast on every arrival and at the end.
 */
package com.calvovia.mmes.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.worker.CancellableTask;
import com.calvovia.mmes.discover.DiscoverWindow;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class TopicDiscoveryTask extends MqttTaskBase implements CancellableTask, MqttCallback {
	private ConnectionEntry topicRequest;
	/**
	 * volatile so that a cancel made on another thread is seen by the polling loop in run.
	 */
	private volatile boolean running;
	
	public TopicDiscoveryTask(BrokerProfile inProfile, ConnectionEntry request, ResourceBundle messages, JFrame parentWindow) {
		super (inProfile, messages, parentWindow);
		running = true;
		topicRequest = request;
		this.parentWindow = parentWindow;
	}
	
	@Override
	public void run() {
		String subTopic;

		boolean connected;

		try {
			connected = connect(this);
			// The finally block still runs on this return, but onDiscoveryStopped below is not
			// reached, so the window is told here.
			if (!connected) { ((DiscoverWindow)parentWindow).onDiscoveryStopped(); return; }
			
			subTopic = topicRequest.getName();
			// The entry's name is the subscription filter and its QoS the requested QoS; matching
			// messages reach messageArrived until the disconnect.
			IMqttToken subToken = client.subscribe(subTopic, topicRequest.getQos(), null, null);
			subToken.waitForCompletion();;

			// The flag is checked every 500 ms, so the disconnect can start up to about half a
			// second after cancel. An interrupt is swallowed and does not end the loop.
			while (running) {
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException ie) {
					// nothing to do
				}
			}
		}
		catch (Exception ex) {
			// Cleared on any failure, including a failed subscribe; the window is still told after
			// the finally block.
			running = false;
			DebugLog.log("Error: " + ex.getMessage());
			new MessageDialog (parentWindow, ex.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally {
			DebugLog.log("MQTTv3DiscoverTopics: run: Disconnecting");
			try {
				if (client != null && client.isConnected()) {
					IMqttToken token4 = client.disconnect(null, null);
					token4.waitForCompletion();;

					DebugLog.log("MQTTv3DiscoverTopics: run: Disconnected");
				}
				else {
					DebugLog.log("MQTTv3DiscoverTopics: run: client is null");
				}
			}
			catch (MqttException mqe) {
				DebugLog.log("Error: " + mqe.getMessage());
				new MessageDialog (parentWindow, mqe.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		
		((DiscoverWindow)parentWindow).onDiscoveryStopped();
	}

	@Override
	public void cancel() {
		running = false;
	}
	
	@Override
	public void connectionLost(Throwable cause) {
		// Only logs; running stays true, so the loop keeps waiting until cancel is called.
		DebugLog.log("MQTTv3DiscoverTopics connectionLost: " + cause.getMessage());
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		// nothing to implement
	}

	/**
	 * Called on the MQTT client's callback thread for every message, so the same topic is passed
	 * to addTopic again each time a message on it arrives.
	 */
	@Override
	public void messageArrived(String topic, MqttMessage message) {
		((DiscoverWindow)parentWindow).addTopic(topic);
	}	

}
