/*
 * Clears retained messages on a broker over one connection that stays open while run idles on its
 * own thread. Callers start run, call openConnection to connect with this object as callback, call
 * clearRetained once per topic, and finally call finish. run then leaves its wait loop and
 * disconnects in its finally block. The callbacks only log, except connectionLost, which also
 * shows a dialog.
 */
package com.calvovia.mmes.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.worker.ConnectionController;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Keeps one broker connection open while topics passed to clearRetained have their retained
 * message cleared. finish ends the task.
 */
public class MqttDeleteRetainedTask extends MqttTaskBase implements ConnectionController, MqttCallback 
{	
	private ResourceBundle bundle;
	private JFrame parentFrame;
	/**
	 * Written by finish on the caller's thread and read by run's loop, so volatile makes the
	 * change seen across threads.
	 */
	private volatile boolean 	  running = true;
	
	public MqttDeleteRetainedTask(BrokerProfile profile, ResourceBundle bundle, JFrame parentFrame) 
	{
		super(profile, bundle, parentFrame);
		this.bundle = bundle;
		
		this.parentFrame = parentFrame;
	}

	@Override
	public void run() 
	{    
	    DebugLog.log("");
	    
		try 
		{
			// run only idles, checking running once a second. openConnection() connects,
			// clearRetained publishes, and the disconnect happens in finally after finish.
			while (running)
			{
				try
				{
					// finish therefore takes effect within about one second.
					Thread.sleep(1000);
				}
				catch (InterruptedException ignore)
				{
					
				}
			}
		}
		catch (Exception e) 
		{
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentFrame, 
					          e.getLocalizedMessage(), 
                              bundle.getString("popup.error"), 
                              JOptionPane.ERROR_MESSAGE, 
                              null).show(7);
		}
		finally
		{
			DebugLog.log("Disconnecting");
	        try 
	        {
	        	// run waits for the disconnect to complete before it returns.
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
	                              null).show(7);
	        }
		}
	}

	@Override
	public boolean openConnection() 
	{	    
	    DebugLog.log("");
	    
	    // Stays false when connect fails or throws, so callers can tell that clearRetained would
	    // have no client.
	    boolean rc = false;
	    
	    try 
		{
			rc = connect(this);				
		}
		catch (Exception e) 
		{
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentFrame, 
					          e.getLocalizedMessage(), 
                              bundle.getString("popup.error"), 
                              JOptionPane.ERROR_MESSAGE, 
                              null).show(7);
		}
	    
	    return rc;
	}
	
	@Override
	public void clearRetained(String topic) 
	{
		DebugLog.log("");
		
	    try
	    {
		    // A missing client, because openConnection was not called or failed, or a null topic
		    // is only logged, with no dialog.
		    if (client != null && topic != null)    		
		    {
		        // Published at QoS 0 with the retained flag set; waitForCompletion blocks until
		        // the client has finished, so the clears for several topics run one after another.
		        client.publish(topic, "".getBytes(), 0, true).waitForCompletion();
		    }
		    else
		    {
		    	if (client == null)
		    	{
		    		DebugLog.log("Error: client is null");
		    	}
		    	else
		    	{
		    		DebugLog.log("Error: topicString is null");
		    	}
		    }
	    }
	    catch (MqttException e)
	    {
	    	DebugLog.log("Error: " + e.getMessage());
	        new MessageDialog(parentFrame, 
	                          e.getLocalizedMessage(), 
	                          bundle.getString("popup.error"), 
	                          JOptionPane.ERROR_MESSAGE, 
	                          null).show(7);
	    }
	}	

	@Override
	public void finish() 
	{
		// Only the flag is cleared; the disconnect happens on run's thread.
		running = false;
	}
	
	@Override
	public void connectionLost(Throwable cause) 
	{
		// Connection loss is only reported. No reconnect is attempted, so later clearRetained calls
		// use the same client.
		DebugLog.log("MQTTv3DeleteRetainedMessage connectionLost: " + cause.getMessage());
        new MessageDialog(parentFrame, 
                cause.getLocalizedMessage(), 
                bundle.getString("popup.error"), 
                JOptionPane.ERROR_MESSAGE, 
                null).show(7); 		
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) 
	{
		DebugLog.log("MQTTv3DeleteRetainedMessage deliveryComplete: ");		
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) 
	{
		// Nothing is subscribed here, so any arriving message is only logged.
		DebugLog.log("MQTTv3DeleteRetainedMessage messageArrived: ");		
	}
}
