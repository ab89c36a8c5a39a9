/*
 * Subscribes to one MQTT v5 topic and hands each arriving message to a MessagePanel until cancel()
 * is called. run() connects through the base class, fills connectOptions with a text description
 * of the session, subscribes and waits for the broker's answer, fires the listener, then blocks in
 * waitUntilStopped(). That loop polls every 300 ms and calls reconnect() whenever the client is
 * null or disconnected. reconnect() tears down, sleeps 30 seconds, then connects and subscribes
 * again. The polling thread and the client's callbacks share client, subscribeToken and running.
 */
package com.calvovia.mmes.mqtt2;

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

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * subscribes to a topic and captures each published messages
 */
public class MqttV5BrowseTopicMessages extends ImportTaskBase implements ConnectWorker, MqttCallback
{
    private ResourceBundle bundle;
    private ConnectionEntry subscription;
    private MessagePanel messageHandler;
    private ActionListener actionListener;

    /**
     * Written by cancel() from another thread and read by the polling loop; volatile makes the
     * cleared value visible there without locking.
     */
    private volatile boolean running = true;
    /**
     * Non-null only after a subscribe has been issued; reconnect() uses it to decide whether to
     * unsubscribe, then resets it to null.
     */
    private IMqttToken       subscribeToken = null;
    /**
     * Filled by run() only after a successful connect; getOptions() returns this same object, so
     * callers see it fill in place.
     */
    private ConnectOptions   connectOptions = new ConnectOptions();

    /**
     * Constructor
     * 
     * @param the profile
     * @param the subscription
     * @param the bundle
     * @param the MessagePanel
     * @param the parent JFrame
     * @param the ActionListener
     */
    public MqttV5BrowseTopicMessages(BrokerProfile p,
    		                         ConnectionEntry subscription, 
    		                         ResourceBundle bundle, 
    		                         MessagePanel messagePanel,
    		                         JFrame parent, 
    		                         ActionListener listener)
    {
        super(p, bundle, parent);
        // Kept locally for the yes/no and default labels and for error dialog titles.
        this.bundle = bundle;
        
        this.subscription   = subscription;
        this.messageHandler = messagePanel;
        this.actionListener = listener;
        
        DebugLog.log("MQTTv5BrowseTopicMessages instantiated");
    }

	/**
     * The main function that will perform the thread's work.
     *
     */
    @Override
    public void run() 
    {
    	DebugLog.log("MQTTv5BrowseTopicMessages run()");
    	
        try 
        {
    		// Passes this object, which is the MqttCallback, to the base class. On false nothing
    		// is subscribed, waitUntilStopped() is skipped, and finally runs at once.
    		if (connect(this))
    		{
    			// The ConnectOptions fields are text, so clean session becomes a localized yes/no
    			// label and QoS and timeout are turned into strings with +"".
    			connectOptions.setCleanSession((settings.cleanSession ? bundle.getString("button.yes") : bundle.getString("button.No")));
    			connectOptions.setClientId(clientId);
    			connectOptions.setQos(subscription.getQos()+"");
    			connectOptions.setTimeout(settings.connectionTimeout+"");
    			connectOptions.setTopic(subscription.getName());
    			connectOptions.setBrokerUrl(buildUrl());
    			// Finds the index of the client's MQTT version in MQTT_VERSION_CODES, so the same
    			// index picks the name from MQTT_VERSION_NAMES. Version code 0 shows the localized
    			// default label instead. If no code matches, the MQTT version is left unset.
    			for (int i=0; i<AppConstants.MQTT_VERSION_CODES.length; i++)
    			{
    				if (options.getMqttVersion() == AppConstants.MQTT_VERSION_CODES[i])
    				{
    					if (options.getMqttVersion() == 0)
    					{
    						connectOptions.setMqttVersion(bundle.getString("lbl.default"));
    					}
    					else
    					{
    						connectOptions.setMqttVersion(AppConstants.MQTT_VERSION_NAMES[i]);
    					}
    					break;
    				}	
    			}
    			
    	        DebugLog.log("Topic String='"+subscription.getName()+"'");
    	        DebugLog.log("QoS='"+subscription.getQos()+"'");
				// Null user context and listener; waitForCompletion() blocks this thread until the
				// broker answers, and a failure throws into the catch below.
				subscribeToken = client.subscribe(subscription.getName(), subscription.getQos(), null, null);
	            subscribeToken.waitForCompletion();
				// The broker may grant a lower QoS than requested, so the first granted value
				// replaces it. For example, requested 2 and granted 1 shows "1"; an empty array
				// keeps the requested value.
				int [] grantedQOS = subscribeToken.getGrantedQos();
				if (grantedQOS.length > 0)
				{
					connectOptions.setQos(grantedQOS[0]+"");
				}
							
				DebugLog.log("Subscribed to topic \""+subscription.getName()+"\"");
				
				if (actionListener != null)
		        {
		        	// Called directly on the thread running run(), not on the Swing event thread,
		        	// once the subscription is in place.
		        	actionListener.actionPerformed(new ActionEvent(this, 
                       	 							               ActionEvent.ACTION_PERFORMED,
                       	 							               "WMQActionDone"));
		        }
			      
				// Returns only after cancel() clears running; the disconnect in finally follows.
				waitUntilStopped();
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
        	DebugLog.log("Disconnecting");
            try 
            {
            	// reconnect() may have left client null, and a dropped client needs no disconnect,
            	// so both cases only log.
            	if (client != null && client.isConnected())
        		{
            		// Blocks until the disconnect finishes, so run() ends with the client closed.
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
            	DebugLog.log("Error: "+e.getMessage());
            	new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }   
    }
        
	/**
	 * Wait in this method until it is told to be stopped,
	 * reconnecting whenever the client is not connected.
	 *
	 */
    private void waitUntilStopped()
    {
    	DebugLog.log("MQTTv5BrowseTopicMessages doIt() top");
    	
        // cancel() takes effect within one 300 ms sleep, or only after reconnect()'s 30 second
        // pause if one is running.
        while (running)
        {
        	if (client == null || !client.isConnected())
        	{
        		reconnect();
        	}

        	try
        	{
        		// Interrupts are swallowed, so an interrupt alone never ends the loop; only the
        		// running flag does.
        		Thread.sleep(300);
            }
        	catch (InterruptedException ie)
            {}      	
        }   
        
    	DebugLog.log("MQTTv5BrowseTopicMessages doIt() bottom ");
    }

    /**
     * + unsubscribe from the topic
     * + disconnect from the broker
     * + wait 30 seconds
     * + reconnect to the broker
     * + subscribe to the topic again
     * 
     */
    private void reconnect()
    {
    	DebugLog.log("MQTTv5BrowseTopicMessages reconnectToBrkr()");
    	try
    	{
            if (subscribeToken != null)
            {
                // Errors are ignored because the connection is usually already gone when this
                // runs.
                client.unsubscribe(subscription.getName());
            }
    	}
    	catch (MqttException e1)
    	{}
    	
    	try
    	{
        	if (client != null)
        	{
        		// Not waited on; the client reference is dropped right after.
        		client.disconnect(null, null);
        	}
    	}
    	catch (MqttException e1)
    	{}
    	
    	subscribeToken = null;
    	// A null client makes the polling loop call reconnect() again if connect() below fails, so
    	// retries repeat every 30 seconds.
    	client         = null;
    	
    	try
    	{
        	// Blocks whichever thread called reconnect(): the polling loop or
        	// handleConnectionLost().
        	Thread.sleep(30000);
    	}
    	catch (InterruptedException e)
    	{}
    	
 		try
        {
			if (connect(this))
			{
				// Same subscribe as in run(), but the granted QoS is not written back to
				// connectOptions.
				subscribeToken = client.subscribe(subscription.getName(), subscription.getQos(), null, null);
				subscribeToken.waitForCompletion();
				DebugLog.log("Subscribed to topic \""+subscription.getName());
			}
        }
        catch (Exception e)
        {
            // Only logged; the polling loop retries on its next pass.
            DebugLog.log(parentWindow+" : MQTTv5BrowseTopicMessages : reconnect: "+e.getMessage());
        }
    }
        
    @Override
    public void cancel()
    {
    	// Only clears the flag and does not interrupt a sleep, so run() stops on the next loop
    	// check.
    	running = false;
    }

	@Override
	public ConnectOptions getOptions() 
	{
		return connectOptions;
	}

	/**
	 * Runs reconnect() on the caller's thread, so it blocks for at least 30 seconds.
	 */
	public void handleConnectionLost(Throwable cause) 
	{
        try
        {
        	reconnect();
        }
        catch(Exception e)
        {
        	DebugLog.log("MQTTv5BrowseTopicMessages connectionLost: "+e.getMessage());
        	// The [A], [B] and [C] prefixes tell which handler raised the dialog.
        	new MessageDialog(parentWindow, "[A] "+e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        }
	}

	@Override
	public void deliveryComplete(IMqttToken token) 
	{
        try 
        {
            // Only logs, because nothing in this class publishes.
            DebugLog.log("MQTTv5BrowseTopicMessages deliveryComplete()");
        } 
        catch(Exception e)
        {
            DebugLog.log("MQTTv5BrowseTopicMessages deliveryComplete: "+e.getMessage());
        	new MessageDialog(parentWindow, "[B] "+e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);        
        }
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) 
	{
		try
		{
			DebugLog.log("MQTTv5BrowseTopicMessages messageArrived() : msg.isRetained()="+message.isRetained());

			// skip non-retained QoS 0 messages with an empty payload
			if (!message.isRetained())
		    {
		        if (message.getQos() == 0 && message.getPayload().length == 0)
		        {
		            return;
		        }
		    }

            // The topic is trimmed, and the arrival time is the moment of this call, stamped with
            // the configured time zone.
            PublishMessage m = new PublishMessage(topic.trim(), 
                                                    message.getPayload(), 
                                                    message.getQos(), 
                                                    message.isRetained(), 
                                                    message.getId(), 
                                                    message.isDuplicate(), 
                                                    settings.timeZoneId, 
                                                    new GregorianCalendar());
            // Attaches the MQTT v5 properties along with the payload.
            m.setProperties(message.getProperties());
            DebugLog.log("properties="+message.getProperties());
            // Runs on the thread delivering the callback, not on the Swing event thread.
            messageHandler.addTopic(m);
		}
        catch(Exception e)
        {
        	// Any failure, including one from the panel, is caught here so it does not leave the
        	// callback.
        	DebugLog.log("MQTTv5BrowseTopicMessages messageArrived: "+e.getMessage());
        	new MessageDialog(parentWindow, "[C] "+e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        }
	}

	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties) 
	{
    	DebugLog.log("MQTTv5BrowseTopicMessages authPacketArrived: ");
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) 
	{
    	DebugLog.log("MQTTv5BrowseTopicMessages connectComplete: ");
	}

	@Override
	public void disconnected(MqttDisconnectResponse disconnectResponse) 
	{
    	DebugLog.log("MQTTv5BrowseTopicMessages disconnected: ");

	}

	@Override
	public void mqttErrorOccurred(MqttException exception) 
	{
    	// Shows the error but does not reconnect; recovery depends on the polling loop seeing a
    	// disconnected client.
    	DebugLog.log("MQTTv5BrowseTopicMessages mqttErrorOccurred: "+exception.getMessage());
    	new MessageDialog(parentWindow, exception.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}
}
