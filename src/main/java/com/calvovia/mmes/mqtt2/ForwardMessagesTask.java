/*
 * Publishes a list of stored messages to a topic given by name, as a background task with a
 * progress monitor counting successful publishes. The constructor builds the destination entry
 * from the name and the profile, then creates and starts the monitor. run connects through the
 * inherited connect with this object as MQTT callback, publishes each element in list order and
 * waits for it, then tries to disconnect in a finally block. Afterwards the monitor closes and the
 * registered listener gets an ActionEvent, also after failures that run catches. The callbacks
 * only log, except connectionLost and mqttErrorOccurred, which also show a dialog.
 */
package com.calvovia.mmes.mqtt2;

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

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class ForwardMessagesTask extends ImportTaskBase
                                 implements ActionEventTask, MqttCallback
{
    /**
     * Sized to the list; it advances only after a completed publish, so 3 messages with 2 failures
     * leave it at 1 when it closes.
     */
    private ProgressMonitor      progress;
    /**
     * Only its name is read in run; the broker name set in the constructor is not used in this
     * class.
     */
    private ConnectionEntry      topic; 
    /**
     * Raw list; run casts every element to PublishMessage, and a wrong type throws
     * ClassCastException, which the outer catch handles by ending the loop.
     */
    private ArrayList            messageList;
    /**
     * Holds one receiver; addActionListener replaces it, and while it is null run sends no event.
     */
    private ActionListener       listener = null;

    public ForwardMessagesTask(BrokerProfile settings,
                               String topicName,
                               ArrayList messageList,
                               ResourceBundle messages, 
                               JFrame parentWindow)
    {
        super(settings, messages, parentWindow);

        this.messageList  = messageList;
        this.parentWindow = parentWindow;
        // The topic entry is built from the given name, with the broker profile name as broker name, so
        // callers pass only a string.
        topic             = new ConnectionEntry();
        topic.setName(topicName);
        topic.setBrokerName(settings.name);
        // getString throws MissingResourceException if "dialog.forwardingmessages" is absent;
        // starting here shows the monitor before run begins.
        progress          = new ProgressMonitor(parentWindow, messages.getString("dialog.forwardingmessages"), messageList.size());
        progress.start();
    }

    @Override
    public void addActionListener(ActionListener listener) 
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        try {
            // Not connected: the loop is skipped, then progress closes and the listener is told
            boolean connected = this.connect(this);
            // connect's result does not change inside the loop, while the size is checked again
            // each pass.
            for (int i=0; connected && i<messageList.size(); i++) {
                try {
                    // Each element gets a new message copying payload, QoS, retained flag, id and
                    // duplicate flag, all sent to the same topic name.
                    MqttMessage message = new MqttMessage();
                    message.setPayload(((PublishMessage)messageList.get(i)).getPayload());
                    message.setQos(    ((PublishMessage)messageList.get(i)).getQos());
                    message.setRetained(((PublishMessage)messageList.get(i)).isRetained());
                    message.setId(     ((PublishMessage)messageList.get(i)).getMessageId());
                    message.setDuplicate(((PublishMessage)messageList.get(i)).isDuplicate());

                    // The token is the only way completion is seen; waitForCompletion blocks or
                    // throws MqttException, so one message is in flight at a time.
                    IMqttToken token = client.publish(this.topic.getName(), message, null, null);
                    token.waitForCompletion();

                    progress.increment();
                } catch (MqttException e) {
                    // Only this message is lost; the loop continues with the next index.
                    DebugLog.log("Error: "+ e.getMessage());
                    new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
                }
            }
        } catch (Exception e) {
            // Covers connect failures and non-MQTT errors in the loop; no further messages are
            // sent after this.
            DebugLog.log("Error: "+ e.getMessage());
            new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
            DebugLog.log("Disconnecting");
            try {
                // A null client means connect threw before building it; an unconnected client
                // means the connect did not succeed, so neither is disconnected.
                if (client != null && client.isConnected()) {
                    client.disconnect(null, null).waitForCompletion();
                    DebugLog.log("Disconnected");
                } else {
                    DebugLog.log("client is null");
                }
            } catch (MqttException e) {
                DebugLog.log("Error: "+ e.getMessage());
                // Reported only; closing the monitor and notifying the listener still follow.
                new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }

        // Also reached when connect() gave false. The finally block above still ran.
        progress.close();

        if (listener != null) {
            // "MQForwardMessages" identifies this task
            // to the listener.
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "MQForwardMessages"));
        }
    }

    /**
     * Shows the cause with an "[A] " prefix besides logging it; run keeps its own connected flag
     * unchanged.
     */
    public void connectionLost(Throwable cause) 
    {
        DebugLog.log("MQTTForwardTopicMessages connectionLost: "+ cause.getMessage());
        new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }

    /**
     * run tracks completion through tokens, so this only logs.
     */
    @Override
    public void deliveryComplete(IMqttToken token) 
    {
        DebugLog.log("MQTTForwardTopicMessages deliveryComplete: ");
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) 
    {
        DebugLog.log("MQTTForwardTopicMessages messageArrived: ");
    }

    @Override
    public void authPacketArrived(int reasonCode, MqttProperties mqttProperties) 
    {
        DebugLog.log("MQTTForwardTopicMessages authPacketArrived: ");
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) 
    {
        DebugLog.log("MQTTForwardTopicMessages connectComplete: ");
    }

    @Override
    public void disconnected(MqttDisconnectResponse disconnectResponse) 
    {
        DebugLog.log("MQTTForwardTopicMessages disconnected: ");
    }

    /**
     * Shown in the same kind of error dialog as run's failures.
     */
    @Override
    public void mqttErrorOccurred(MqttException e) 
    {
        DebugLog.log("MQTTForwardTopicMessages mqttErrorOccurred: "+ e.getMessage());
        new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }
}
