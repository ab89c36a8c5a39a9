/*
 * Publishes to one MQTT topic either a payload with tokens filled in, repeated up to maxMessages
 * times, or the stored messages of a .mqtsdb file, replayed for maxMessages passes. run connects,
 * takes the path chosen by the constructor used, and always disconnects in its finally. The frame,
 * cast to PublishServerWindow, gets updateCounter after each publish and onPublishingDone when a
 * path finishes. The volatile running flag is cleared by cancel, by connectionLost or by a failed
 * file publish, and it stops both loops at their next check.
 */
package com.calvovia.mmes.monitor.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker.MessageStore;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.monitor.task.ConnectionWatcher;
import com.calvovia.mmes.publish.PublishServerWindow;
import com.calvovia.mmes.ui.tokens.TokenReplacer;
import com.calvovia.mmes.mqtt.MqttTaskBase;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class FilePublishTask extends MqttTaskBase implements ConnectionWatcher, MqttCallback {
	private ResourceBundle bundle;
	private BrokerProfile broker;
	private JFrame frame;
	private ConnectionEntry publishSettings;
	/**
	 * Set only by the byte-array constructor; fileName stays null there, which sends run down the
	 * payload path.
	 */
	private byte[] payload = null;
	private long delayMillis = 0;
	/**
	 * Message count in payload mode, pass count in file mode; run turns -1 into Integer.MAX_VALUE.
	 */
	private long maxMessages = 0;
	/**
	 * Used in the topic tokens as iteration + 1, so 0 becomes 1.
	 */
	private int iteration = 0;
	private volatile boolean running = true;
	private String fileName = null;
	private int fileMessageCount = 0;
	private char fileType = 'P';

	public FilePublishTask(BrokerProfile src, 
						   ConnectionEntry connOptions, 
						   byte[] payload, 
						   long value1, 
						   long value2, 
						   int value3, 
						   ResourceBundle b, 
						   JFrame f) {
		super(src, b, f);
		this.bundle = b;
		this.broker = src;
		this.frame = f;
		publishSettings = connOptions;
		this.payload = payload;
		delayMillis = value1;
		maxMessages = value2;
		iteration = value3;

		DebugLog.log("");
	}

	public FilePublishTask(BrokerProfile src, 
						   ConnectionEntry connOptions, 
						   String str, 
						   long value1, 
						   long value2, 
						   int value3, 
						   ResourceBundle b, 
						   JFrame f) {
		super(src, b, f);
		this.bundle = b;
		this.broker = src;
		publishSettings = connOptions;
		frame = f;
		fileName = str;
		delayMillis = value1;
		maxMessages = value2;
		iteration = value3;

		DebugLog.log("");

		// Lower-casing makes the check ignore case, so "Log.MQTSDB" also gives 'S'.
		if (str.toLowerCase().endsWith(".mqtsdb"))
			fileType = 'S';
		else
			fileType = 'P';	                           
		
	}

	@Override
	public void run() {
		DebugLog.log("");
		
		try	{
			if (maxMessages == -1L) {
				maxMessages = Integer.MAX_VALUE;
			}
				
			// If connect returns false, onPublishingDone is still called so the window learns that
			// the run is over.
			if (connect(this)) {
				if (fileName == null) {
					publishPayload();
				}
				else {
					// Files of any other type are connected and disconnected without publishing,
					// yet completion is still reported.
					if (fileType == 'S')
						publishFile();
					else
						((PublishServerWindow)frame).onPublishingDone();
				}
			}
			else
				((PublishServerWindow)frame).onPublishingDone();
		} catch (Exception e) {
			running = false;			
			e.printStackTrace();
			DebugLog.log("run: " + e.getMessage());
			new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally {
			DebugLog.log("Disconnecting");
			
			try {
				if (client != null && client.isConnected()) {
					client.disconnect(null, null).waitForCompletion();
					DebugLog.log("Disconnected");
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

	private boolean publishPayload() {
		DebugLog.log("");
		
		AppSettings settings = new AppSettings(MMES.class);		

		// Topic-level tokens are replaced once, before the loop; each message then gets only its
		// loop tokens, with a counter that starts at 1, so the third message gets 3.
		byte[] topicPayload = TokenReplacer.replaceTopicTokens(payload, settings, iteration + 1, broker.name, publishSettings.getName(), fileName);
		
		try {
			int i = 0;
			// A failed publish shows a dialog, still counts toward maxMessages and still calls
			// updateCounter. An interrupt during a sleep ends the loop, and onPublishingDone still
			// runs.
			while ((running) && (i < maxMessages)) {
				try {
					client.publish(publishSettings.getName(),
							       TokenReplacer.replaceLoopTokens(topicPayload, settings, i + 1),
							       publishSettings.getQos(), 
							       publishSettings.isRetained()).waitForCompletion();
				} catch (MqttException e) {
					DebugLog.log("MqttException: " + e.getMessage());
					new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
				}
				
				((PublishServerWindow)frame).updateCounter();

				++i;

				// The pause follows every publish, including the last, so 3 messages 500 ms apart
				// take at least 1.5 s.
				if (delayMillis != 0L)
					Thread.sleep(delayMillis);
			}
		} catch (InterruptedException e) {
			// Swallow the exception
		}

		((PublishServerWindow)frame).onPublishingDone();

		return true;
	}

	/**
	 * Each pass publishes every stored row in order to the configured topic: 4 rows and
	 * maxMessages 2 give 8 publishes.
	 */
	private boolean publishFile() {
		DebugLog.log("");
		
		MessageStore msgStore = null;

        try {
			msgStore = new MessageStore(fileName, broker.timeZoneId, bundle, frame);

			msgStore.openConnection();
			fileMessageCount = msgStore.getRowCount();
			msgStore.prepareSelect();

        } catch (Exception e) {
			// With -1 the inner loop publishes nothing, so a store that fails to open sends no
			// messages while the outer loop still counts its passes.
			fileMessageCount = -1;
			DebugLog.log("Exception: Error: " + e);
			new MessageDialog(frame, "Exception: Error: " + e, bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        }

		MqttMessage mqttMsg = null;

		int index1 = 0;
		while ((running) && (index1 < maxMessages)) {
			for (int i=0; (running) && (i<fileMessageCount); i++) {
				try {
					mqttMsg = new MqttMessage();
					mqttMsg.setPayload(msgStore.readMessage(i).getPayload());
					mqttMsg.setQos(msgStore.readMessage(i).getQos());
					mqttMsg.setRetained(msgStore.readMessage(i).isRetained());
					mqttMsg.setId(msgStore.readMessage(i).getMessageId());
	
					// With an MqttMessage, Paho takes QoS and the retained flag from the message,
					// so publishSettings supplies only the topic here.
					client.publish(publishSettings.getName(), 
							       mqttMsg, 
							       null, 
							       null).waitForCompletion();

					((PublishServerWindow)frame).updateCounter();

					// An interrupt during the pause is ignored and the next row follows.
					try {
						if ((delayMillis != 0L) && (index1 < maxMessages)) {
							Thread.sleep(delayMillis);
						}
					} catch (InterruptedException e) {
						// Swallow the exception
					}
				} catch (MqttException e) {
					// Clearing running stops the current pass and any further pass.
					running = false;			
					DebugLog.log("putMQTFile: " + e.getMessage());
					new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
				}
			}
					
			index1++;
		}
		
		if (msgStore != null)
			msgStore.close();

		((PublishServerWindow)frame).onPublishingDone();

		return true;
	}

	@Override
	public void cancel() {
		DebugLog.log("");
		// Both loops check running before each message, so a cancel takes effect once the current
		// publish and pause are done.
		running = false;
	}

	@Override
	public void connectionLost(Throwable cause) {
		running = false;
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
