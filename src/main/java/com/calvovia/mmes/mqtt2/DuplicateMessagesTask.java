/*
 * Republishes a list of stored messages to one topic as a background task, with a progress monitor
 * that counts successful publishes. The constructor creates and starts the monitor at once. run
 * connects through the inherited connect with this object as MQTT callback, publishes the elements
 * in list order and waits for each one, then tries to disconnect in its finally block. After that
 * the monitor closes and the registered listener gets an ActionEvent, also after failures that run
 * catches. The callbacks only log, except the two error callbacks, which also show a dialog.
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

public class DuplicateMessagesTask extends ImportTaskBase 
                                   implements ActionEventTask, MqttCallback 
{
    /**
     * The maximum is the list size, and the monitor advances only after a publish completes: with
     * 5 messages and 1 failed publish it ends at 4.
     */
    private ProgressMonitor      progress;
    private ConnectionEntry      topic; 
    /**
     * Raw list whose elements are cast to PublishMessage in run; a ClassCastException is not an
     * MqttException, so it skips the per-message catch and ends the loop.
     */
    private ArrayList            messageList;
    /**
     * Single receiver of the completion event; a later addActionListener call replaces it, and
     * null means no event.
     */
    private ActionListener       listener;

    public DuplicateMessagesTask(BrokerProfile settings, 
                                 ConnectionEntry topic,
                                 ArrayList messageList,
                                 ResourceBundle messages, 
                                 JFrame parentWindow)
    {
        super(settings, messages, parentWindow);

        this.topic        = topic;
        this.messageList  = messageList;
        this.parentWindow = parentWindow;
        // The bundle must hold "dialog.duplicatingmessages", or getString throws
        // MissingResourceException; the monitor is visible from construction, before run starts.
        progress          = new ProgressMonitor(parentWindow, messages.getString("dialog.duplicatingmessages"), messageList.size());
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
            // Not connected: the loop is skipped, then the dialog closes and the listener is notified
            boolean connected = this.connect(this);
            // connected is fixed once connect returns; the list size is read again on every pass.
            for (int i=0; connected && i<messageList.size(); i++) {
                try {
                    MqttMessage message = new MqttMessage();
                    message.setPayload(((PublishMessage) messageList.get(i)).getPayload());
                    message.setQos(    ((PublishMessage) messageList.get(i)).getQos());
                    message.setRetained(((PublishMessage) messageList.get(i)).isRetained());
                    message.setId(     ((PublishMessage) messageList.get(i)).getMessageId());
                    message.setDuplicate(((PublishMessage) messageList.get(i)).isDuplicate());

                    // With null context and listener, completion is seen only through the token;
                    // waitForCompletion blocks or throws, so publishes never overlap.
                    IMqttToken token = client.publish(this.topic.getName(), message, null, null);
                    token.waitForCompletion();

                    progress.increment();

                } catch (MqttException e) {
                    // A failed publish is reported and skipped, and the loop goes on with the next
                    // element.
                    DebugLog.log("Error: "+ e.getMessage());
                    new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
                }
            }
        } catch (Exception e) {
            // Reached for failures outside one publish, such as connect throwing or a bad element
            // type; the rest of the list is not sent.
            DebugLog.log("Error: "+ e.getMessage());
            new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
            DebugLog.log("Disconnecting");
            try {
                // client is still null if connect threw before creating it, and a failed connect
                // leaves it unconnected, so disconnect is tried only after a working connection.
                if (client != null && client.isConnected()) {
                    client.disconnect(null, null).waitForCompletion();
                    DebugLog.log("Disconnected");
                } else {
                    DebugLog.log("client is null");
                }
            } catch (MqttException e) {
                DebugLog.log("Error: "+ e.getMessage());
                // A failed disconnect is reported but does not keep the monitor open or the
                // listener uninformed.
                new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }

        // This step is also reached when connect() gave false. The finally
        // block above still ran.
        progress.close();

        if (listener != null) {
            // The command string tells the listener which
            // task finished.
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "MQDuplicateMessages"));
        }
    }

    /**
     * Logs the cause and shows it with an "[A] " prefix; it does not change the connected flag or
     * stop run's loop.
     */
    public void connectionLost(Throwable cause) 
    {
        DebugLog.log("MQTTDuplicateTopicMessages connectionLost: "+ cause.getMessage());
        new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }

    /**
     * Progress is not driven from here; run advances it after waitForCompletion.
     */
    @Override
    public void deliveryComplete(IMqttToken token) 
    {
        DebugLog.log("MQTTDuplicateTopicMessages deliveryComplete: ");
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) 
    {
        DebugLog.log("MQTTDuplicateTopicMessages messageArrived: ");
    }

    @Override
    public void authPacketArrived(int reasonCode, MqttProperties mqttProperties) 
    {
        DebugLog.log("MQTTDuplicateTopicMessages authPacketArrived: ");
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) 
    {
        DebugLog.log("MQTTDuplicateTopicMessages connectComplete: ");
    }

    @Override
    public void disconnected(MqttDisconnectResponse disconnectResponse) 
    {
        DebugLog.log("MQTTDuplicateTopicMessages disconnected: ");
    }

    /**
     * Uses the same error dialog as run's own failures.
     */
    @Override
    public void mqttErrorOccurred(MqttException e) 
    {
        DebugLog.log("MQTTDuplicateTopicMessages mqttErrorOccurred: "+ e.getMessage());
        new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }
}
