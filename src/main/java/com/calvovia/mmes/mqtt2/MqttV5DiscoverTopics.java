/*
 * Collects the topic names seen on one subscription and hands each to the DiscoverWindow that must
 * be the parent frame; any other frame type fails the casts. run() connects, subscribes and waits
 * for the broker's answer, then sleeps in 500 ms steps until cancel() clears running. Meanwhile
 * messageArrived forwards each message's topic to the window. onDiscoveryStopped() is called once
 * on every path: directly after a failed connect, or after the finally block when run() ends
 * normally or after an exception.
 */
package com.calvovia.mmes.mqtt2;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.worker.CancellableTask;
import com.calvovia.mmes.discover.DiscoverWindow;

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
 * Discover Topics 
 */
public class MqttV5DiscoverTopics extends ImportTaskBase implements CancellableTask, MqttCallback 
{
	private ResourceBundle bundle;
	/**
	 * Cleared by cancel() on another thread; volatile makes the change visible to the sleep loop.
	 */
	private volatile boolean running = true;
    /**
     * Supplies the topic filter and QoS for the single subscription.
     */
    private ConnectionEntry subscription; 

    /**
     * Constructor of MQTTv5DiscoverTopics Class
     * 
     * @param the profile
     * @param the subscription connection entry
     * @param the bundle
     * @param the parent JFrame
     */
    public MqttV5DiscoverTopics(BrokerProfile p, ConnectionEntry subscription, ResourceBundle bundle, JFrame parent)
    {
        super(p, bundle, parent);
        this.bundle = bundle;
        
        this.subscription   = subscription;        
        this.parentWindow = parent;
    }

	/**
     * The main function that will perform the task's work.
     *
     */
    @Override
    public void run() 
    {	
        try 
        {
        	if (!connect(this)) 
        	{
        		// disconnect in finally; the call after it is skipped, so the window is told here
        		((DiscoverWindow)parentWindow).onDiscoveryStopped();
        		return;
        	}
			// Blocks until the broker answers; a failure goes to the catch, and the window is
			// still notified after finally.
			client.subscribe(subscription.getName(), subscription.getQos(), null, null).waitForCompletion();
            while (running)
            {
                try
                {
                    // Interrupts are ignored, so only cancel() or an exception ends the loop;
                    // stopping takes up to 500 ms.
                    Thread.sleep(500);
                } 
                catch (InterruptedException ie) 
                {}
            }
        }
        catch (Exception e) 
        {
        	// Marks the task stopped before the error dialog is built.
        	running = false;
            DebugLog.log("Error: "+e.getMessage());
        	new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } 
        finally
        {
        	DebugLog.log("MQTTv5DiscoverTopics: run: Disconnecting");
            try 
            {
            	// A failed or dropped connection needs no disconnect, so it only logs.
            	if (client != null && client.isConnected())
        		{
            		client.disconnect(null, null).waitForCompletion();
                	DebugLog.log("MQTTv5DiscoverTopics: run: Disconnected");
        		}
            	else
    			{
            		DebugLog.log("MQTTv5DiscoverTopics: run: client is null");
    			}
            }
            catch (MqttException e) 
            {
            	DebugLog.log("Error: "+e.getMessage());
            	new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
       }
        ((DiscoverWindow)parentWindow).onDiscoveryStopped();
    }

	@Override
	public void cancel() 
	{
		running = false;
	}

	/**
	 * Only logs and does not reconnect; run() keeps sleeping until cancel(), and the window is not
	 * told.
	 */
	public void handleConnectionLost(Throwable cause) 
	{
    	DebugLog.log("MQTTv5DiscoverTopics connectionLost: "+cause.getMessage());
	}

	@Override
	public void deliveryComplete(IMqttToken token) 
	{
    	DebugLog.log("MQTTv5DiscoverTopics deliveryComplete: ");
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) 
	{
    	// Called once per message, so a topic that publishes repeatedly reaches addTopic() each
    	// time.
    	DebugLog.log("MQTTv5DiscoverTopics messageArrived: ");
    	((DiscoverWindow)parentWindow).addTopic(topic);
	}

	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties) 
	{
    	DebugLog.log("MQTTv5DiscoverTopics authPacketArrived: ");
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) 
	{
    	DebugLog.log("MQTTv5DiscoverTopics connectComplete: ");
	}

	@Override
	public void disconnected(MqttDisconnectResponse disconnectResponse) 
	{
    	DebugLog.log("MQTTv5DiscoverTopics disconnected: ");
	}

	@Override
	public void mqttErrorOccurred(MqttException exception) 
	{
    	DebugLog.log("MQTTv5DiscoverTopics mqttErrorOccurred: "+exception.getMessage());
    	// Shows the error but leaves run() looping; stopping still needs cancel().
    	new MessageDialog(parentWindow, exception.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}
}
