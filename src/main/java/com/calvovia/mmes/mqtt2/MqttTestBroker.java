/*
 * Checks whether a broker can be reached. cancel connects through the inherited connect with this
 * object as the callback, requests a disconnect and shows a success dialog. Any exception instead
 * produces two error dialogs. The callbacks only log, except mqttErrorOccurred, which also shows
 * an error dialog.
 */
package com.calvovia.mmes.mqtt2;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.monitor.task.Stoppable;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class MqttTestBroker extends ImportTaskBase implements Stoppable, MqttCallback {
    private ResourceBundle bundle;

    /**
     * @param profile               selected queue manager/broker definition
     * @param msgBundle             resource bundle
     */
    public MqttTestBroker(BrokerProfile profile, ResourceBundle msgBundle, Window callingFrame) {
        // Unlike the other two tasks, this constructor does not assign parentWindow, so the
        // dialogs use whatever value it has from ImportTaskBase.
        super(profile, msgBundle, callingFrame);
        this.bundle = msgBundle;
    }

    /**
     * This method runs the connection test. If connect returns false, this method shows nothing.
     */
    @Override
    public void cancel() {
        try {       
            if (connect(this)) {
            	// The disconnect token is not waited on, so the success dialog follows the
            	// disconnect request rather than its completion.
            	client.disconnect(null,null);
                new MessageDialog(parentWindow, bundle.getString("popup.connectedtobrkr"), bundle.getString("popup.success"), JOptionPane.INFORMATION_MESSAGE, null);
            }
        } 
        catch (Exception me) {
            // The exception text is shown first, then a general cannot-connect message.
            DebugLog.log("Error: " + me.getMessage());
            new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            new MessageDialog(parentWindow, bundle.getString("popup.cannotconnecttobrkr"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        }
    }

	public void connectionLost(Throwable me) {
		DebugLog.log("MQTTTestBrkr connectionLost()  ");
	}

	@Override
	public void deliveryComplete(IMqttToken token) {
		DebugLog.log("MQTTTestBrkr deliveryComplete()  ");
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		DebugLog.log("MQTTTestBrkr messageArrived()  ");
	}

	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties) {
		DebugLog.log("MQTTTestBrkr authPacketArrived: ");		
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		DebugLog.log("MQTTTestBrkr connectComplete: ");	
	}

	@Override
	public void disconnected(MqttDisconnectResponse disconnectResponse) {
		DebugLog.log("MQTTTestBrkr disconnected: ");	
	}

	@Override
	public void mqttErrorOccurred(MqttException exception) {
		DebugLog.log("MQTTTestBrkr mqttErrorOccurred: " + exception.getMessage());	
	    MessageDialog dialog = new MessageDialog(parentWindow, exception.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

}
