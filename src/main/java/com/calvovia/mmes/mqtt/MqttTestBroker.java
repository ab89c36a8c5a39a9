/*
 * Tests whether a broker profile can be reached. cancel() attempts a connection through the
 * inherited connect(), disconnects at once, and reports success in an information dialog. If an
 * exception is thrown, it shows the error text and a cannot-connect message instead. The
 * MqttCallback methods only write to the log.
 */
package com.calvovia.mmes.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.monitor.task.Stoppable;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttTestBroker extends MqttTaskBase implements Stoppable, MqttCallback  
{
	private ResourceBundle bundle;
	public MqttTestBroker(BrokerProfile profile, ResourceBundle bundle, Window window)
	{
		super(profile, bundle, window);
		this.bundle = bundle;
	}

	@Override
	public void cancel() 
	{
		try {
			if (connect(this) == true) {
				// The disconnect token is not awaited, so the success dialog can appear before the
				// disconnect completes.
				client.disconnect(null, null);
				// When connect() returns false without throwing, neither this dialog nor an error
				// dialog is shown.
				new MessageDialog(parentWindow, bundle.getString("popup.connectedtobrkr"), bundle.getString("popup.success"), JOptionPane.INFORMATION_MESSAGE, null);
			}
		} catch (Exception e) {
			DebugLog.log("Error: " + e.getMessage());
			// Two dialogs appear in turn: first the exception text, then the localized
			// cannot-connect message.
			new MessageDialog(parentWindow, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			new MessageDialog(parentWindow, bundle.getString("popup.cannotconnecttobrkr"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		} 
	}

	public void connectionLost(Throwable cause) 
	{
		DebugLog.log("MQTTTestBrkr connectionLost()  ");			
	}

	public void deliveryComplete(IMqttDeliveryToken token) 
	{
		DebugLog.log("MQTTTestBrkr deliveryComplete()  ");			
	}

	public void messageArrived(String topic, MqttMessage message) 
	{
		DebugLog.log("MQTTTestBrkr messageArrived()  ");					
	}	
}
