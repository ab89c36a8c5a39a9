/*
 * Subscribes to one ConnectionEntry's topic at that entry's QoS and reports to a RetainedMsgsFrame
 * parent every delivered topic whose message carries the retained flag. run holds the
 * subscription, polling the running flag every 500 ms until cancel clears it, then disconnects. On
 * a normal or exception exit it calls onWorkerFinished on the frame; the not-connected path
 * returns before that call. Under MQTT, retained messages sent in response to a new subscription
 * carry the retain flag, which is what messageArrived filters on.
 */
package com.calvovia.mmes.monitor.worker.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.mqtt.MqttTaskBase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.monitor.task.RetainedSearchTask;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class RetainedMessageSearch extends MqttTaskBase implements RetainedSearchTask, MqttCallback
{
    private ConnectionEntry entry;
    private volatile boolean running = true;
    
    public RetainedMessageSearch(BrokerProfile profile, ConnectionEntry entry, ResourceBundle textData, JFrame parentWindow)
    {
        super(profile, textData, parentWindow);
        
        this.entry = entry;
        // parentWindow is not declared in this class; it must be a RetainedMsgsFrame because
        // messageArrived and the end of run cast it to that type.
        this.parentWindow = parentWindow;
    }

    @Override
    public void run()
    {
        try 
        {       
            // connect receives this object, which implements MqttCallback, so deliveries come to
            // messageArrived.
            if (connect(this))
            {            
                // Subscribe to the entry's topic
                IMqttToken token = client.subscribe(entry.getName(), entry.getQos(), null, null);
                // A failed subscribe throws into the catch below.
                token.waitForCompletion();
 
                // With a 500 ms sleep, cancel takes effect within about half a second; interrupts
                // are swallowed and do not end the loop.
                while (running)
                { 
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch(InterruptedException ie)
                    {
                    }
                }
            }
            else
            {
                // Not connected: disconnect and leave without notifying the frame
                return;
            }
        }
        catch(Exception e)
        {
            // The catch does not return, so after the finally block the frame is still told the
            // worker finished.
            this.running = false;
            DebugLog.log("Error: " + e.getMessage());
            new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        }
        finally
        {
            DebugLog.log("MQTTv3FindRetainedMessages: run: Disconnecting");
            try
            {
                // Skips disconnecting when connect never created a client or the client is not
                // connected.
                if (client != null && client.isConnected())                                                                                                                                                                 
                {
                    IMqttToken discToken = client.disconnect(null, null);
                    discToken.waitForCompletion();
                    DebugLog.log("MQTTv3FindRetainedMessages: run: Disconnected");        
                }
                else
                {
                    DebugLog.log("MQTTv3FindRetainedMessages: run: client is null");                
                }
            }
            catch(MqttException me)
            {
                DebugLog.log("Error: " + me.getMessage());
                new MessageDialog(parentWindow, me.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }
        
        ((com.calvovia.mmes.gui.retained.RetainedMsgsFrame) parentWindow).onWorkerFinished();
    }
    
    @Override
    public void cancel()
    {
        // run notices this on its next 500 ms poll, then disconnects and notifies the frame.
        this.running = false;
    }

    @Override
    public void connectionLost(Throwable cause) 
    {
        // Only logs and shows a dialog; running stays true, so run keeps polling until cancel.
        DebugLog.log("MQTTv3FindRetainedMessages connectionLost: " + cause.getMessage());        
        new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }

    @Override
    public void messageArrived(String topic, MqttMessage msg) 
    {
        // Non-retained deliveries are ignored; a topic delivered retained more than once is logged
        // each time.
        if(msg.isRetained())
        {
            ((com.calvovia.mmes.gui.retained.RetainedMsgsFrame) parentWindow).logTopic(topic);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken imdt) 
    {
    }
}
