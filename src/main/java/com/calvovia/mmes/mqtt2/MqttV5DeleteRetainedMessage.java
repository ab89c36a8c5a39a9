package com.calvovia.mmes.mqtt2;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.worker.ConnectionController;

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
 * Used in steps: openConnection() connects, clearRetained(topic) clears the retained message, and
 * finish() ends run(), which then disconnects.
 */
public class MqttV5DeleteRetainedMessage extends ImportTaskBase implements ConnectionController, MqttCallback
{
	private ResourceBundle bundle;
	/**
	 * run() keeps looping until finish() clears this.
	 */
	private volatile boolean     running = true;

    /**
     * Constructor
     * 
     * @param the profile
     * @param the bundle
     * @param the parent JFrame
     */
    public MqttV5DeleteRetainedMessage(BrokerProfile p, ResourceBundle bundle, JFrame parent)
    {
        super(p, bundle, parent);
        this.bundle = bundle;
        
        this.parentWindow = parent;
    }

	/**
     * The main function that will perform the thread's work.
     *
     */
	@Override
	public void run() 
    {	
    	DebugLog.log("");

        try 
        {
        	// Only keeps the thread alive while the steps are called from elsewhere. running is
        	// checked once a second, so a stop takes up to a second to be seen.
        	while (running)
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {}
            }
        } 
        catch (Exception e) 
        { 
            DebugLog.log("Error: "+e.getMessage());
            new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null).setMode(7);
        } 
        finally 
        { 
        	DebugLog.log("Disconnecting");
            try 
            {
            	// Only a connected client is disconnected, so a failed connect in openConnection()
            	// ends quietly here.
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
            	DebugLog.log("Error: "+e.getMessage());
                new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null).setMode(7);
            }
        }  	
    }
    
	/**
     * First step in deleting a retained message: connect to the broker.
	 * @return true if the connection was made
     * 
     */
    @Override
    public boolean openConnection() 
    {
   	  	DebugLog.log("");
        
   	  	int i = 0;
   	  	boolean success = false;
          
        try 
        {
			// Any exception is shown to the user and reported as false, so callers only need the
			// return value.
			success = connect(this);
        }
        catch (Exception e) 
        {
            DebugLog.log("Error: "+e.getMessage());
            new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null).setMode(7);
        }
        
        return success;
    }
    
    /**
     * Step 2: publish an empty retained message to the topic
     * 
     * @param retainedTopic
     */
    @Override
    public void clearRetained(String retainedTopic)
    {
        try 
        {
            // A retained publish with an empty payload makes the broker remove the retained
            // message for that topic (an MQTT rule). QoS 0 is used, and the wait blocks until the
            // client has sent it. This needs a successful openConnection() first.
            client.publish(retainedTopic, "".getBytes(), 0, true).waitForCompletion();
        }
        catch (MqttException e) 
        {
            DebugLog.log("Error: "+e.getMessage());
            new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null).setMode(7);
        }    	
    }

	/**
     * This is step 3: stop the thread
     * 
     */
    @Override
    public void finish()
    {
    	// Ends the loop in run(), which then disconnects in its finally block.
    	running = false;
    }

	public void handleConnectionLost(Throwable cause) 
	{
	       DebugLog.log("MQTTv5DeleteRetainedMessage connectionLost: "+cause.getMessage());
	       new MessageDialog(parentWindow, cause.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null).setMode(7);	
	}

	@Override
	public void deliveryComplete(IMqttToken token) 
	{
	       DebugLog.log("MQTTv5DeleteRetainedMessage deliveryComplete: ");
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) 
	{
	       DebugLog.log("MQTTv5DeleteRetainedMessage messageArrived: ");
	}

	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties) 
	{
		DebugLog.log("MQTTv5DeleteRetainedMessage authPacketArrived: ");
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) 
	{
		DebugLog.log("MQTTv5DeleteRetainedMessage connectComplete: ");
		
	}

	@Override
	public void disconnected(MqttDisconnectResponse disconnectResponse) 
	{
		DebugLog.log("MQTTv5DeleteRetainedMessage disconnected: ");
	}

	@Override
	public void mqttErrorOccurred(MqttException exception) 
	{
	       DebugLog.log("MQTTv5DeleteRetainedMessage mqttErrorOccurred: "+exception.getMessage());
	       DebugLog.log("Error: "+exception.getMessage());
	       new MessageDialog(parentWindow, exception.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null).setMode(7);	
	}

}
