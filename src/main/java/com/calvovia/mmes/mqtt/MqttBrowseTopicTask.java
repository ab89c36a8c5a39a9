/*
 * Subscribes to one topic and passes each arriving message to a MessagePanel until cancelled. run
 * connects through the inherited connect, passing this object, which implements MqttCallback. It
 * fills a ConnectOptions summary that getOptions returns, subscribes and waits, and notifies
 * completionListener. It then blocks in a polling loop. The loop and the connectionLost callback
 * both go through the synchronized reconnect, which tears the client down, waits and then connects
 * and subscribes again. cancel clears the volatile running flag, which ends the loop and lets run
 * disconnect in its finally block.
 */
package com.calvovia.mmes.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.MessagePanel;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.model.ConnectOptions;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.worker.ConnectWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttBrowseTopicTask extends MqttTaskBase implements ConnectWorker, MqttCallback 
{
	private ResourceBundle bundle;
	private JFrame parentFrame;
	private BrokerProfile profile;
	private ConnectionEntry       settings2      = null;
	private MessagePanel          messageSink;
	private ActionListener        completionListener;

	/**
	 * Written by cancel and by run's error path and read by the polling loop, so volatile makes a
	 * change seen across threads.
	 */
	private volatile boolean      running        = true;
	
    /**
     * Non-null means a subscription was made on the current client; reconnect uses it to decide
     * whether to unsubscribe and then clears it.
     */
    private IMqttToken            subscribeToken = null;
	
	/**
	 * Filled once, after the first successful connect in run; reconnect does not update it.
	 */
	private ConnectOptions        connectionStatus = new ConnectOptions();
	
	public MqttBrowseTopicTask(BrokerProfile           profile, 
			                   ConnectionEntry         settings, 
			                   ResourceBundle bundle, 
                               MessagePanel            messageSink, 
			                   JFrame                  parentFrame, 
			                   ActionListener          completionListener)			
	{
		super(profile, bundle, parentFrame);
		this.bundle = bundle;
		this.parentFrame = parentFrame;
		this.profile = profile;
		
		settings2 = settings;
		this.messageSink = messageSink;
		this.completionListener = completionListener;
		
		DebugLog.log("MQTTv3BrowseTopicMessages instantiated");
	}

	@Override
	public void run() 
	{	    
	    DebugLog.log("MQTTv3BrowseTopicMessages run()");
		
		try 
		{
			// When connect returns false, no status is filled and nothing is subscribed; run goes
			// straight to the disconnect step.
			if (connect(this))
			{
			    // The clean-session flag is shown as a localized yes or no label.
			    connectionStatus.setCleanSession(profile.cleanSession? bundle.getString("button.yes") : bundle.getString("button.No"));
			    connectionStatus.setClientId(clientId);
			    // The requested QoS is recorded first and replaced below by the QoS the broker
			    // granted, when one is returned.
			    connectionStatus.setQos(settings2.getQos() + "");
			    connectionStatus.setTimeout(profile.connectionTimeout + "");
			    connectionStatus.setTopic(settings2.getName());
			    connectionStatus.setBrokerUrl(buildUrl());
			    
			    // MQTT_VERSION_CODES and MQTT_VERSION_NAMES must be parallel arrays. A version of 0
			    // shows the localized default label, and a value not in the table leaves the MQTT
			    // version unset.
			    for (int i=0; i < AppConstants.MQTT_VERSION_CODES.length; i++)
				{
			    	if (profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[i])
			    	{
			    		if (profile.mqttVersion == 0)		    		
			    		{
							connectionStatus.setMqttVersion(bundle.getString("lbl.default"));
			    		}
						else
						{
						    connectionStatus.setMqttVersion(AppConstants.MQTT_VERSION_NAMES[i]);
						}
			    		break;
			    	}
				}

				DebugLog.log("Topic String='" + settings2.getName()+"'");
				DebugLog.log("QoS='" + settings2.getQos() + "'");				
				subscribeToken = client.subscribe(settings2.getName(), settings2.getQos(), null, null);
				// Blocking here means the completion listener fires only after the broker has
				// answered the subscription.
				subscribeToken.waitForCompletion();
				
			    // Only one topic is subscribed, so the first granted entry is the one that
			    // matters; an empty array leaves the requested QoS shown.
			    int[] qos = subscribeToken.getGrantedQos();
			    if (qos.length > 0)
			    {
			        connectionStatus.setQos(qos[0] + "");
			    }
				
				DebugLog.log("Subscribed to topic \"" + settings2.getName() +"\"");
				
				if (completionListener != null)
				{
					// The listener runs on this thread with this task as the event source and the
					// command string "WMQActionDone".
					ActionEvent callback = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "WMQActionDone");
					completionListener.actionPerformed(callback);
				}				
				
				// keepConnectedUntilCancelled blocks this thread until cancel clears running. The
				// disconnect in finally runs only after that.
				keepConnectedUntilCancelled();
			}

		}
		catch (Exception e) 
		{
            // Any failure from connect, subscribe or the listener marks the task as no longer
            // running before the error dialog.
            running = false;
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentFrame, 
					          e.getLocalizedMessage(), 
                              bundle.getString("popup.error"), 
                              JOptionPane.ERROR_MESSAGE, 
                              null);
		}
		finally
		{
			DebugLog.log("Disconnecting");
	        try 
	        {
	        	// The disconnect is skipped when the client is missing or already disconnected;
	        	// otherwise run waits until it has finished.
	        	if (client != null && client.isConnected())
	        	{
	        	    client.disconnect(null, null).waitForCompletion();
	        	    DebugLog.log("Disconnected");
	        	}
	        	else
	        	{
	        		DebugLog.log("client is null");
	        	}
	        } 
	        catch (MqttException e) 
	        {
	        	DebugLog.log("Error: " + e.getMessage());
	            new MessageDialog(parentFrame, 
	                              e.getLocalizedMessage(), 
	                              bundle.getString("popup.error"), 
	                              JOptionPane.ERROR_MESSAGE, 
	                              null);
	        }
		}
	}	
	
	private void keepConnectedUntilCancelled()
    {
    	DebugLog.log("MQTTv3BrowseTopicMessages doIt() top");
    	
        // running is checked every 300 ms, so a cancel takes effect within that interval unless a
        // reconnect is sleeping.
        while (running)
        {            
            if (client == null || !client.isConnected())
            {
            	reconnect();
            }
            
            try 
            {
                // Interrupts are swallowed, so only cancel or an error in run ends the loop.
                Thread.sleep(300);
            } 
            catch (InterruptedException e)
            {
                // Ignore this
            }            
        }
        
        DebugLog.log("MQTTv3BrowseTopicMessages doIt() bottom ");
    }
  
    /**
     * Synchronized because the polling thread and the client's connectionLost callback can both
     * call it.
     */
    private synchronized void reconnect()
    {
        // Another thread may already have reconnected while this one waited for the lock.
        if (client != null && client.isConnected())
        {
            return;
        }
    	DebugLog.log("MQTTv3BrowseTopicMessages reconnectToBrkr()");
        try
        {
        	// Errors from unsubscribing and disconnecting are ignored so the teardown always
        	// reaches the point where the fields are cleared.
        	if (subscribeToken != null)
        	{
                client.unsubscribe(settings2.getName());        		
        	}
        }
        catch (MqttException e) 
        {
        	// Ignore this
        }
        try
        {
        	if (client != null)
        	{
                client.disconnect(null, null);        		
        	}
        }
        catch (MqttException e) 
        {
        	// Ignore this
        }
        
        // With client cleared, the polling loop keeps seeing a missing client until connect sets a
        // new one.
        subscribeToken = null;        
        client = null;
        
        try 
        {
            // The 30-second wait holds the lock; a connectionLost arriving meanwhile blocks and
            // then returns at the early check if this attempt reconnected.
            Thread.sleep(30000);
        } 
        catch (InterruptedException e) 
        {
            // Ignore this
        }
        
        try
        {
		    // A failed attempt is only logged; if the client is still not connected, the polling
		    // loop calls reconnect again, giving roughly one attempt every 30 seconds.
		    if (connect(this))
		    {
				// The topic and QoS from settings2 are reused, and connectionStatus is not
				// refreshed with the new granted QoS.
				subscribeToken = client.subscribe(settings2.getName(), settings2.getQos(), null, null);
				subscribeToken.waitForCompletion();
				
				DebugLog.log("Subscribed to topic \"" + settings2.getName());
	        }        	
        }
        catch (Exception e)
        {        	
            DebugLog.log(parentFrame+" : MQTTv3BrowseTopicMessages : reconnect: " + e.getMessage());
        }        
    }

	@Override
	public void cancel() 
	{
		// Only the flag is cleared here; the disconnect happens on run's thread once the loop sees
		// it.
		running = false;
	}
	
	@Override
	public ConnectOptions getOptions()
	{
		// Returns the same object run fills, so its fields are set only after run has connected.
		return this.connectionStatus;
	}

	public void connectionLost(Throwable e) 
	{
		try 
		{
			// Errors reconnect catches itself are only logged; this dialog covers anything else it
			// throws.
			reconnect();
		} 
		catch (Exception e1) 
		{
			DebugLog.log("MQTTv3BrowseTopicMessages connectionLost: " + e1.getMessage());
			new MessageDialog(parentFrame, 
					          "[A] " + e1.getLocalizedMessage(), 
							  bundle.getString("popup.error"), 
							  JOptionPane.ERROR_MESSAGE, 
							  null);
		}
	}

	public void deliveryComplete(IMqttDeliveryToken token) 
	{
		try
		{		    
		    DebugLog.log("MQTTv3BrowseTopicMessages deliveryComplete()");		    
		} 
		catch (Exception e)
		{
			DebugLog.log("MQTTv3BrowseTopicMessages deliveryComplete: " + e.getMessage());
			new MessageDialog(parentFrame, 
					          "[B] " + e.getLocalizedMessage(), 
							  bundle.getString("popup.error"), 
							  JOptionPane.ERROR_MESSAGE, 
							  null);
		}
	}

	//============================================================================================
	// MESSAGE ARRIVED
	//============================================================================================	
	public void messageArrived(String topicString, MqttMessage mqttMessage) 
	{
		try
		{
		    DebugLog.log("MQTTv3BrowseTopicMessages messageArrived() : msg.isRetained()=" + mqttMessage.isRetained());
		    
			// A message is dropped only when it is not retained, has QoS 0 and has an empty
			// payload all at once: a retained empty message or a QoS 1 empty message is kept, and
			// a null messageSink drops everything.
			if (messageSink != null && 
				(mqttMessage.isRetained() == false && 
				 mqttMessage.getQos() == 0         &&
				 mqttMessage.getPayload().length == 0) == false)
			{			
				// The topic is trimmed and the message is stamped with its arrival time in the
				// profile's time zone.
				PublishMessage topicMessage = new PublishMessage(topicString.trim(), 
				                                                 mqttMessage.getPayload(),
				                                                 mqttMessage.getQos(),
				                                                 mqttMessage.isRetained(),
				                                                 mqttMessage.getId(),
				                                                 mqttMessage.isDuplicate(),			                                                 
				                                                 profile.timeZoneId,
				                                                 new GregorianCalendar());
				messageSink.addTopic(topicMessage);
			}		    
		}
		catch (Exception e)
		{
			DebugLog.log("MQTTv3BrowseTopicMessages messageArrived: " + e.getMessage());
			// Each failing message raises its own dialog, marked "[C]" to tell it apart from the
			// other callbacks.
			new MessageDialog(parentFrame, 
					          "[C] " + e.getLocalizedMessage(), 
							  bundle.getString("popup.error"), 
							  JOptionPane.ERROR_MESSAGE, 
							  null);
		}
	}
}
