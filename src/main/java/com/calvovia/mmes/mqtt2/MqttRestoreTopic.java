/*
 * Restores stored messages onto one MQTT topic. The constructor opens the MessageStore for the
 * given file, reads its row count, prepares the select and starts a progress monitor sized by that
 * count. run then connects and republishes rows 0 to count-1 in order, each with its stored
 * payload, QoS, retained flag, id and duplicate flag, waiting on each publish before the next. It
 * disconnects, closes the store, finishes the monitor and notifies the listener that the restore
 * has ended. getMessageCount exposes the row count, or -1 after a ClassNotFoundException while
 * opening the store.
 */
package com.calvovia.mmes.mqtt2;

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

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class MqttRestoreTopic extends ImportTaskBase implements PendingCounter,MqttCallback {
    private ResourceBundle bundle;
    /**
     * Number of rows to send; set from the store and read by both run and getMessageCount.
     */
    private int                 messageCount = 0;
    private ActionListener      listener;
    private ProgressMonitor     progress;
    /**
     * Destination topic whose name is the publish target for every row.
     */
    private ConnectionEntry     topic;
    private MessageStore        messageStore = null;

    /**
     * @param profile             selected broker definition
     * @param fileName            name passed to the message store
     * @param msgBundle           resource bundle
     */
    public MqttRestoreTopic(BrokerProfile profile, ConnectionEntry topic, String fileName, ResourceBundle msgBundle, JFrame callingFrame, ActionListener actionListener) {
        super(profile, msgBundle, callingFrame);
        this.bundle = msgBundle;
        this.topic = topic;
        this.parentWindow = callingFrame;
        this.listener = actionListener;
        try {
            messageStore = new MessageStore(fileName, profile.timeZoneId, msgBundle, callingFrame);
            // The count and the prepared select are taken only after the connection opens, and run
            // reads rows only after all three steps.
            messageStore.openConnection();
            messageCount = messageStore.getRowCount();
            messageStore.prepareSelect();
        } 
        catch (ClassNotFoundException cnfe) {
            DebugLog.log("ClassNotFoundException: " + cnfe.getMessage());
            new MessageDialog(callingFrame, "ClassNotFoundException: " + cnfe.getLocalizedMessage(), msgBundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            // A count of -1 makes the restore loop run zero times. It is also the value
            // getMessageCount returns.
            messageCount = -1;
        }

        // Created after the store so its maximum is the row count; start is called in the
        // constructor, before run.
        progress = new ProgressMonitor(callingFrame, msgBundle.getString("dialog.restoremessagestotopic"), messageCount);
        progress.start();
    }

    @Override
    public void run() {
        Object message = null;

        try {
            // When connect fails no rows are sent. Finally still closes the store, and the monitor
            // finish and listener call after it still run.
            boolean connected = connect(this);
            for (int i=0; connected && i<messageCount; i++) {
            	try {
            		MqttMessage m = new MqttMessage();
            		// Each field is fetched through its own readMessage(i) call on the same row
            		// index i.
            		m.setPayload(messageStore.readMessage(i).getPayload());
            		m.setQos(messageStore.readMessage(i).getQos());
                    m.setRetained(messageStore.readMessage(i).isRetained());
                    m.setId(messageStore.readMessage(i).getMessageId());
                    m.setDuplicate(messageStore.readMessage(i).isDuplicate());
                    IMqttToken token = client.publish(topic.getName(),m,null,null);
                    token.waitForCompletion();                      
                }
                catch (MqttException me) {
            		 // A failed publish is reported and the loop moves on to the next row.
            		 // Exceptions from readMessage or elsewhere reach the outer catch instead,
            		 // which ends the loop.
            		 DebugLog.log("Error: " + me.getMessage());
                     MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);                       
                }
            }
        }
        catch (Exception me) {
            DebugLog.log("Error: " + me.getMessage());
            MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
			DebugLog.log("Disconnecting");
			try {
				if (client != null && client.isConnected()) {
					IMqttToken token = client.disconnect(null, null);
					token.waitForCompletion();
					DebugLog.log("Disconnected");
				} else {
					DebugLog.log("client is null");
				}
			} catch (MqttException me) {
				DebugLog.log("Error: " + me.getMessage());
				MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
            // The store is closed here whatever happened, after the client has been disconnected.
            if (messageStore != null) {
                messageStore.close();
            }
        }

        progress.finish();
        // The event uses this task as its source, and the command string is what the listener can
        // match to recognise the end of the restore.
        listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "WMQActionRestoreQueueDone"));
    }

    @Override
    public int getMessageCount() {
        return messageCount;
    }

	/**
	 * A lost connection is shown in a dialog as well as logged; the other callbacks except
	 * mqttErrorOccurred only log.
	 */
	public void connectionLost(Throwable me) {
		DebugLog.log("MQTTRestoreTopic connectionLost: " + me.getMessage());
		MessageDialog dialog = new MessageDialog(parentWindow, "[A] " + me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	@Override
	public void deliveryComplete(IMqttToken token) {
		DebugLog.log("MQTTRestoreTopic deliveryComplete: ");
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		DebugLog.log("MQTTRestoreTopic messageArrived: ");
	}

	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties) {
		DebugLog.log("MQTTRestoreTopic authPacketArrived: ");
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		DebugLog.log("MQTTRestoreTopic connectComplete: ");
	}

	@Override
	public void disconnected(MqttDisconnectResponse disconnectResponse) {
		DebugLog.log("MQTTRestoreTopic disconnected: ");
		
	}

	@Override
	public void mqttErrorOccurred(MqttException exception) {
		DebugLog.log("MQTTRestoreTopic mqttErrorOccurred: " + exception.getMessage());
		MessageDialog dialog = new MessageDialog(parentWindow, exception.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}
}
