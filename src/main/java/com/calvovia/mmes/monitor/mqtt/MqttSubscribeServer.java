/*
 * Subscribes to one topic taken from a ConnectionEntry and keeps the latest message payload for a
 * SubscribeServerFrame to read. run connects, subscribes with the entry's QoS, then idles until
 * stopSubscribing clears the shared running flag, and disconnects on the way out. The frame is
 * told through onWorkerStopped when the worker ends, whether it was stopped, failed or could not
 * connect. messageArrived runs on the MQTT client's thread: it stores the payload in the volatile
 * lastPayload and then notifies the frame, and getLastPayload hands that value to other threads.
 */
package com.calvovia.mmes.monitor.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.publish.SubscribeServerFrame;
import com.calvovia.mmes.monitor.task.TopicSource;
import com.calvovia.mmes.mqtt.MqttTaskBase;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttSubscribeServer extends MqttTaskBase
                                 implements TopicSource, MqttCallback
{
    private ConnectionEntry subscription;
    private volatile boolean running = true;
    private volatile String  lastPayload = "";
    
    //**************************************************************************
    public MqttSubscribeServer(BrokerProfile selectedProfile, ConnectionEntry entry, ResourceBundle messages, JFrame parent)
    {
        super(selectedProfile, messages, parent);
    
        subscription = entry;
        // run and messageArrived both cast parentWindow to SubscribeServerFrame, so the parent
        // passed in must be one.
        parentWindow = parent;
    }

    //**************************************************************************
    @Override
    public void run() 
    {
        try 
        {    
            // Returning here still runs the finally block, but onWorkerStopped after it is not
            // reached on this path, so the frame is told here.
            if (connect(this) == false)
            {
                ((SubscribeServerFrame) parentWindow).onWorkerStopped();
                return;
            }
            // Blocks until the broker acknowledges the subscription. A failure here goes to the
            // outer catch, and the finally block still disconnects.
            client.subscribe(subscription.getName(), subscription.getQos(), null, null).waitForCompletion();
            while (running)
            {
                try 
                {
                    // Polling every 500 ms makes stopSubscribing take effect within about half a
                    // second. An interrupt is swallowed and does not end the loop; only running
                    // does.
                    Thread.sleep(500);
                } 
                catch (InterruptedException e) 
                {
                    // do nothing
                }                    
            }
        } 
        catch (Exception ex) 
        {
            running = false;
            DebugLog.log("Error: " + ex.getMessage());
            new MessageDialog(parentWindow, ex.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);                    
        }
        finally
        {
            DebugLog.log("MQTTv3SubscribeServer: run: Disconnecting");
            try
            {
                // This check runs on every exit path. Disconnect is skipped when the client was
                // never created or is no longer connected.
                if (client != null && client.isConnected())
                {
                    client.disconnect(null, null).waitForCompletion();
                    DebugLog.log("MQTTv3SubscribeServer: run: Disconnected");
                }
                else
                {
                    DebugLog.log("MQTTv3SubscribeServer: run: client is null");                    
                }
            }
            catch (MqttException e) 
            {
                DebugLog.log("Error: " + e.getMessage());
                new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);                    
            }
        }            

        ((SubscribeServerFrame) parentWindow).onWorkerStopped();
    }

    /**
     * @return lastPayload String
     */
    //**************************************************************************
    @Override
    public String getLastPayload()
    {
        // Starts as the empty string, so a read before any message arrives gets "" rather than
        // null.
        return lastPayload;
    }

    /**
     * Stops the subscribe loop.
     */
    //**************************************************************************
    @Override
    public void stopSubscribing()
    {
        running = false;
    }

    //**************************************************************************
    public void connectionLost(Throwable cause)
    {
        // This only reports the loss. running stays true, so run keeps idling until
        // stopSubscribing is called.
        DebugLog.log("MQTTv3SubscribeServer connectionLost: " + cause.getMessage());
        new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);                                     
    }

    //**************************************************************************
    public void deliveryComplete(IMqttDeliveryToken token)
    {
        // Nothing to do here
    }

    //**************************************************************************
    public void messageArrived(String topic, MqttMessage message) 
    {
        // The bytes are decoded with the platform default charset. The field is written before the
        // frame is notified, so any read made in response to onMessageReceived sees this message.
        lastPayload = new String(message.getPayload());
        ((SubscribeServerFrame) parentWindow).onMessageReceived(); 
    }
}
