/*
 * Subscribes over MQTT to a fixed list of broker $SYS status topics and writes each arriving
 * payload into the text field mapped to that topic. run connects through the base class,
 * subscribes to every filter in order at QoS 1, then polls the running flag until cancel clears
 * it, and finally disconnects. messageArrived is called by the MQTT client for each delivery;
 * after any delivery it tells the parent window "WMQActionMoreData". An exception during connect
 * or subscribe tells the parent window "WMQActionError" and shows an error dialog before the
 * disconnect step.
 */
package com.calvovia.mmes.monitor.worker.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.mqtt.MqttTaskBase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.monitor.task.Stoppable;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class BrokerStatusMonitor extends MqttTaskBase implements Stoppable, MqttCallback
{
    /**
     * Volatile because cancel is called from another thread while run keeps reading this flag in
     * its polling loop.
     */
    private volatile boolean running = true;
    /**
     * Looked up by the concrete topic the broker delivers, so the '+' filters below need a map
     * entry for each concrete subtopic, not for the filter string itself.
     */
    private final Hashtable fieldsByTopic;
    
    /**
     * Each filter is subscribed separately at QoS 1; entries ending in '+' match any single
     * further topic level.
     */
    private final String[] topics = { "$SYS/broker/changeset",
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

    /**
     * parentWindow must be a BrokerStatusMonitor, because run and messageArrived cast it to that
     * type.
     */
    public BrokerStatusMonitor(BrokerProfile profile, Hashtable fieldsByTopic, ResourceBundle textData, JFrame parentWindow)
    {
        super(profile, textData, parentWindow);
        
        this.fieldsByTopic = fieldsByTopic;
        // parentWindow is not declared in this class; run and the callbacks use it for dialogs and
        // for the onChildAction casts.
        this.parentWindow = parentWindow;
    }

    @Override
    public void run()
    {
        try 
        {
            // connect receives this object, which implements MqttCallback; if it returns false
            // nothing is subscribed and control goes straight to the finally block.
            if (connect(this))
            {            
                // Subscribe to all broker status topics
                for (int i = 0; i < topics.length; i++)
                {
                    // Null user context and listener; the returned token is used only to block
                    // until the broker acknowledges.
                    IMqttToken token = client.subscribe(topics[i], 1, null, null);
                    // Waiting makes the subscriptions happen one at a time; a failure throws into
                    // the outer catch and the remaining topics are never subscribed.
                    token.waitForCompletion();
                }

                // With a 500 ms sleep, cancel takes effect within about half a second.
                while (running)
                { 
                    try
                    {
                        // InterruptedException is swallowed, so an interrupt only cuts one sleep
                        // short and does not end the loop.
                        Thread.sleep(500);
                    }
                    catch(InterruptedException ie)
                    {
                    }
                }
            }
        }
        catch(Exception e)
        {
            ((com.calvovia.mmes.about.window.BrokerStatusMonitor) parentWindow).onChildAction("WMQActionError");
            // Set for consistency with cancel; the finally block below still attempts the
            // disconnect.
            this.running = false;
            DebugLog.log("MQTTv3BrokerStatusMonitor: run: " + e.getLocalizedMessage());
            new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        }
        finally
        {
            DebugLog.log("MQTTv3BrokerStatusMonitor: run: Disconnecting");
            try
            {
                // client can be null if connect never created it; the isConnected check skips
                // disconnecting a client that is not connected.
                if (client != null && client.isConnected())                                                                                                                                                                 
                {
                    IMqttToken discToken = client.disconnect(null, null);
                    // Blocks so run does not return until the disconnect has finished.
                    discToken.waitForCompletion();
                    DebugLog.log("MQTTv3BrokerStatusMonitor: run: Disconnected");        
                }
                else
                {
                    // This branch is also taken when the client exists but is not connected.
                    DebugLog.log("MQTTv3BrokerStatusMonitor: run: client is null");                
                }
            }
            catch(MqttException me)
            {
                DebugLog.log("MQTTv3BrokerStatusMonitor: run: " + me.getLocalizedMessage());
                new MessageDialog(parentWindow, me.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }
    }
    
    @Override
    public void cancel()
    {
        this.running = false;
    }

    @Override
    public void connectionLost(Throwable cause) 
    {
        // Only logs and shows a dialog; running stays true, so run keeps polling until cancel is
        // called.
        DebugLog.log("MQTTv3BrokerStatusMonitor: connectionLost: " + cause.getLocalizedMessage());
        new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }

    @Override
    public void messageArrived(String topic, MqttMessage msg) 
    {
        // new String(byte[]) decodes the payload with the platform default charset.
        DebugLog.log("MQTTv3BrokerStatusMonitor messageArrived: Topic: " + topic + "    '" + new String(msg.getPayload()) + "'");
        
        // Whether or not a field is found, the parent window is notified afterwards.
        JTextField field = (JTextField) fieldsByTopic.get(topic);
        if (field != null)
        {
            field.setText(new String(msg.getPayload()));
        }
        else
        {
            DebugLog.log("Topic Not Found:\t" + topic);
        }
        ((com.calvovia.mmes.about.window.BrokerStatusMonitor) parentWindow).onChildAction("WMQActionMoreData");
    }

    /**
     * This task publishes nothing, so there are no deliveries to track.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken imdt) 
    {
    }
}
