/*
 * Subscribes to one MQTTv5 topic filter and keeps only the latest message payload for its
 * SubscribeServerFrame, which must be the parent window. run() connects, subscribes with the
 * entry's name and QoS, then idles in 500 ms steps. Messages arrive on the MQTT client's callback
 * thread through messageArrived, which stores the payload and notifies the frame; the frame reads
 * it back through getLastPayload. stopSubscribing() clears the volatile running flag, which lets
 * run() fall through to disconnect and notify the frame.
 */
package com.calvovia.mmes.mqtt.monitor;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.mqtt2.ImportTaskBase;
import com.calvovia.mmes.monitor.task.TopicSource;
import com.calvovia.mmes.publish.SubscribeServerFrame;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * MQTTv5 subscriber that subscribes to a topic and waits for messages.
 */
public class MqttSubscribeServer extends ImportTaskBase implements TopicSource, MqttCallback {
    private ConnectionEntry subscription;
    private volatile boolean running;
    /**
     * Written on the MQTT callback thread and read by the frame through getLastPayload. Volatile
     * makes each new payload visible to that reader, and the empty-string start means callers
     * never see null before the first message.
     */
    private volatile String lastPayload;

    public MqttSubscribeServer(BrokerProfile brokerProfile, ConnectionEntry subscription, ResourceBundle messages, JFrame parentWindow) {
        super(brokerProfile, messages, parentWindow);

        this.subscription = subscription;
        this.running      = true;
        this.lastPayload  = "";
        this.parentWindow = parentWindow;
    }

    /**
     * Connects, subscribes, then idles until stopSubscribing() clears running. The finally block
     * disconnects on every exit. The frame is told through onWorkerStopped on every exit, the early
     * return included.
     */
    @Override
    public void run() {
        try {
            boolean bContinue = connect(this);
            if (!bContinue) {
                ((SubscribeServerFrame)this.parentWindow).onWorkerStopped();
                return;
            }

            // The connection entry's name is the topic filter and its QoS the subscription QoS.
            // waitForCompletion blocks until the broker acknowledges, or throws into the catch
            // below.
            IMqttToken subToken = this.client.subscribe(this.subscription.getName(), this.subscription.getQos()
                    , null, null);
            subToken.waitForCompletion();

            // Poll interval for stopSubscribing(): the thread stops at most about 500 ms after the
            // flag is cleared.
            while (running) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        } catch (Exception e) {
            // Marks the task stopped; the finally block then disconnects, and run() still reaches
            // onWorkerStopped afterwards.
            this.running = false;
            DebugLog.log("Error: " + e.getMessage());
            new MessageDialog(this.parentWindow, e.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
            DebugLog.log("MQTTv5SubscribeServer: run: Disconnecting");
            try {
                if (this.client != null && this.client.isConnected()) {
                    IMqttToken disconnToken = this.client.disconnect(null, null);
                    disconnToken.waitForCompletion();
                    DebugLog.log("MQTTv5SubscribeServer: run: Disconnected");
                } else {
                    DebugLog.log("MQTTv5SubscribeServer: run: client is null");
                }
            } catch (MqttException e) {
                DebugLog.log("Error: " + e.getMessage());
                new MessageDialog(this.parentWindow, e.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }

        ((SubscribeServerFrame)this.parentWindow).onWorkerStopped();
    }

    @Override
    public String getLastPayload() {
        return this.lastPayload;
    }

    @Override
    public void stopSubscribing() {
        this.running = false;
    }

    /**
     * Only reports the loss. running is left unchanged, so run() keeps looping until
     * stopSubscribing().
     */
    public void connectionLost(Throwable t) {
        DebugLog.log("MQTTv5SubscribeServer connectionLost: " + t.getMessage());
        new MessageDialog(this.parentWindow, "[A] "  + t.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }

    public void deliveryComplete(IMqttToken token) {
    }

    public void messageArrived(String topic, MqttMessage message) {
        // Each message overwrites the previous one, so only the latest payload is kept. It is
        // decoded with the platform default charset before the frame is told to fetch it.
        this.lastPayload = new String(message.getPayload());
        ((SubscribeServerFrame)this.parentWindow).onMessageReceived();
    }

    public void authPacketArrived(int reasonCode, MqttProperties properties){
        DebugLog.log("MQTTv5SubscribeServer authPacketArrived: ");
    }

    public void connectComplete(boolean reconnect, String serverURI) {
        DebugLog.log("MQTTv5SubscribeServer connectComplete: ");
    }

    public void disconnected(MqttDisconnectResponse disconnectResponse) {
        DebugLog.log("MQTTv5SubscribeServer disconnected: ");
    }

    public void mqttErrorOccurred(MqttException exception) {
        DebugLog.log("MQTTv5SubscribeServer mqttErrorOccurred: " + exception.getMessage());
        new MessageDialog(this.parentWindow, exception.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }
}
