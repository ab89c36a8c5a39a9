/*
 * Subscribes to one MQTTv5 topic and turns each arriving message into a numeric data point on the
 * parent window, which must be a VisualQueueDepthFrame. The constructor takes the topic, the
 * payload format and the field name from the dialog. run() connects, subscribes at QoS 1 and then
 * only idles, because values arrive through messageArrived on the MQTT client's callback thread.
 * cancel() clears the volatile running flag, which ends the idle loop, and the finally block in
 * run() disconnects the client. Connection errors are shown to the user in a message dialog.
 */
package com.calvovia.mmes.mqtt.monitor;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.ByteArrayBuffer;
import com.calvovia.mmes.mqtt2.ImportTaskBase;
import com.calvovia.mmes.brokerdialog.TopicMaskDialog;
import com.calvovia.mmes.monitor.task.ThreadControl;
import com.calvovia.mmes.visualcount.VisualQueueDepthFrame;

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
import org.json.JSONObject;

/**
 * MQTTv5 task that extracts a numeric value (raw, XML or JSON) from each
 * arriving message and adds it as a data point to the visualizer window.
 */
public class MqttMessageVisualizer extends ImportTaskBase implements ThreadControl, MqttCallback {
    /**
     * Format codes compared in messageArrived; the format field holds one of these three.
     */
    private final char RAW_FORMAT = 'R';
    private final char XML_FORMAT = 'X';
    private final char JSON_FORMAT = 'J';

    private ActionListener listener;
    private String topic;
    /**
     * Volatile because cancel() writes it from another thread while run() and sleepInterval() poll
     * it.
     */
    private volatile boolean running;
    private char format;
    private String fieldTag;

    public MqttMessageVisualizer(TopicMaskDialog dialog, ResourceBundle messages, JFrame parentWindow, ActionListener listener) {
        super(dialog.getSelectedProfile(), messages, parentWindow);

        this.listener   = listener;
        this.running    = true;
        this.topic      = dialog.getSelectedTopic();

        // Data type 0 is raw, 1 is XML and 2 is JSON; any other value falls back to raw.
        switch (dialog.getDataType()) {
            case 0:
                this.format = RAW_FORMAT;
                break;
            case 1:
                this.format = XML_FORMAT;
                break;
            case 2:
                this.format = JSON_FORMAT;
                break;
            default:
                this.format = RAW_FORMAT;
                break;
        }
        this.fieldTag   = dialog.getTagName();
        DebugLog.log("");
    }

    @Override
    public void run() {
        DebugLog.log("");
        try {
            // A false result ends run() before subscribing; the finally block still runs and
            // disconnects only if the client is connected.
            boolean bContinue = connect(this);
            if (!bContinue) {
                return;
            }

            // Subscribes at QoS 1 to the dialog's topic. waitForCompletion blocks until the
            // subscription is acknowledged, so a failure lands in the catch below.
            IMqttToken subToken = this.client.subscribe(this.topic, 1, null, null);
            subToken.waitForCompletion();

            // Nothing is done per pass; messages are handled in messageArrived, and this loop only
            // keeps the thread alive until cancel().
            while (running) {
                try {
                    sleepInterval();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // Clears running so sleepInterval's loop sees the task as stopped.
            this.running = false;
            DebugLog.log("Error: " + e.getMessage());
            new MessageDialog(this.parentWindow, e.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
            DebugLog.log("MQTTv5VisualizeMessageData: run: Disconnecting");
            try {
                if (this.client != null && this.client.isConnected()) {
                    IMqttToken disconnToken = this.client.disconnect(null, null);
                    disconnToken.waitForCompletion();
                    DebugLog.log("MQTTv5VisualizeMessageData: run: Disconnected");
                } else {
                    DebugLog.log("MQTTv5VisualizeMessageData: run: client is null");
                }
            } catch (MqttException e) {
                DebugLog.log("Error: " + e.getMessage());
                new MessageDialog(this.parentWindow, e.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }
    }

    private void sleepInterval() {
        long sleepMillis = (60 * 1000);

        // set a default
        if (sleepMillis <= 0)
            sleepMillis = 20;

        try {
            // Sleeps in one-second steps and rechecks running after each, so cancel() ends the
            // wait within about a second instead of after the full 60 s; 60000 ms gives at most 60
            // steps.
            while (sleepMillis > 0 && this.running) {
                Thread.sleep(1000);
                sleepMillis = sleepMillis - 1000;
            } // end while
        } catch (InterruptedException e) { }
    }

    @Override
    public void cancel() {
        this.running = false;
    }

    /**
     * Only reports the loss; running stays true, so run() keeps idling until cancel().
     */
    public void connectionLost(Throwable t) {
        DebugLog.log("MQTTv5VisualizeMessageData connectionLost: " + t.getMessage());
        new MessageDialog(this.parentWindow, "[A] "  + t.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }

    public void deliveryComplete(IMqttToken token) {
    }

    public void messageArrived(String topic, MqttMessage message) {
        // The whole payload, decoded with the platform default charset, must parse as a double,
        // e.g. "42.5"; anything else is logged and dropped.
        if (RAW_FORMAT == this.format) {
            try {
                double dValue = Double.parseDouble(new String(message.getPayload()));
                ((VisualQueueDepthFrame)this.parentWindow).addDataPoint(topic, dValue);
            } catch (Exception e) {
                DebugLog.log("Raw: Invalid value: '" + new String(message.getPayload()) + "'");
            }
        }
        else if (XML_FORMAT == this.format) {
            DebugLog.log("XML: Searching for <" + this.fieldTag + ">");
            // An empty or null field name cannot be searched for, so the message is skipped.
            if (this.fieldTag == null || "".equals(this.fieldTag)) {
                DebugLog.log("XML: blank/null - fieldTag: '" + this.fieldTag + "'");
                return;
            }

            ByteArrayBuffer scanner = new ByteArrayBuffer(message.getPayload());
            // Three nested searches: the element, then the '>' that closes its start tag, found
            // after the tag name so attributes may sit in between, then the matching closing tag.
            // The bytes between that '>' and the closing tag are the value, e.g.
            // "<depth>42</depth>" with tag depth yields "42". Each miss is logged and the message
            // dropped.
            int location = scanner.indexOfElement(this.fieldTag);
            if (location != -1) {
                int end_location = scanner.indexOf(">", location + this.fieldTag.length());
                if (end_location != -1) {
                    int location_xend = scanner.indexOf("</" + this.fieldTag + ">", end_location + 1);
                    if (location_xend != -1) {
                        byte[] value_bytes = scanner.bytesBetween(end_location+1, location_xend);
                        String value = new String(value_bytes);
                        try {
                            DebugLog.log("XML: fieldTag='" + this.fieldTag + "' : value='" + value + "'");
                            // A non-numeric value is caught below, and the log shows the whole
                            // payload rather than the extracted text.
                            double dValue = Double.parseDouble(value);
                            ((VisualQueueDepthFrame) this.parentWindow).addDataPoint(topic, dValue);
                        } catch (Exception e) {
                            DebugLog.log("XML: Invalid value: '" + new String(message.getPayload()) + "'");
                        }
                    } else {
                        DebugLog.log("XML: missing end tag - fieldTag: '" + this.fieldTag + "'");
                    }
                } else {
                    DebugLog.log("XML: missing > - fieldTag: '" + this.fieldTag + "'");
                }
            } else {
                DebugLog.log("XML: not found - fieldTag: '" + this.fieldTag + "'");
            }
        }
        else if (JSON_FORMAT == this.format) {
            if (this.fieldTag == null || "".equals(this.fieldTag)) {
                DebugLog.log("JSON: blank/null - fieldTag: '" + this.fieldTag + "'");
                return;
            }

            try {
                // Parses the payload as a JSON object and reads the top-level key fieldTag.
                // toString() lets both a number (42) and a numeric string ("42") parse. A missing
                // key, a payload that is not an object or a non-numeric value throws and is only
                // logged.
                JSONObject jsonObject = new JSONObject(new String(message.getPayload()));
                DebugLog.log("jsonObject.getString(" + this.fieldTag + ").toString()=" + jsonObject.get(this.fieldTag).toString());
                double dValue = Double.parseDouble(jsonObject.get(this.fieldTag).toString());
                ((VisualQueueDepthFrame)this.parentWindow).addDataPoint(topic, dValue);
            } catch (Exception e) {
                DebugLog.log("JSON: Invalid value: '" + new String(message.getPayload()) + "'");
            }
        }
    }

    public void authPacketArrived(int reasonCode, MqttProperties properties){
        DebugLog.log("MQTTv5VisualizeMessageData authPacketArrived: ");
    }

    public void connectComplete(boolean reconnect, String serverURI) {
        DebugLog.log("MQTTv5VisualizeMessageData connectComplete: ");
    }

    public void disconnected(MqttDisconnectResponse disconnectResponse) {
        DebugLog.log("MQTTv5VisualizeMessageData disconnected: ");
    }

    public void mqttErrorOccurred(MqttException exception) {
        DebugLog.log("MQTTv5VisualizeMessageData mqttErrorOccurred: " + exception.getMessage());
        new MessageDialog(this.parentWindow, "[A] " + exception.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }
}
