/*
 * Publishes messages to an MQTT topic for the MessageHandler calls. Each handle method opens a
 * connection through the inherited connect, passing this object as the MqttCallback. It then
 * publishes either one payload or a list of messages to the topic named by the ConnectionEntry,
 * and disconnects in a finally block. Every publish and disconnect blocks on its Paho token, so a
 * method returns only after that work has finished or thrown. Failures are logged, shown in a
 * MessageDialog and turned into a false result.
 */
package com.calvovia.mmes.mqtt2;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.model.MessageRecord;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.worker.MessageHandler;
import com.calvovia.mmes.broker2.ConnectionEntry;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class MqttNewTopicMessage extends ImportTaskBase implements MessageHandler, MqttCallback {
    /**
     * Used only to look up the popup.error title for the error dialogs.
     */
    private ResourceBundle bundle;

    /**
     * @param profile             selected broker definition
     * @param msgBundle           resource bundle
     */
    public MqttNewTopicMessage(BrokerProfile profile, ResourceBundle msgBundle, JFrame callingWindow) {
        super(profile, msgBundle, callingWindow);
        this.bundle = msgBundle;
        // parentWindow is inherited and is the owner of every error dialog this class builds.
        parentWindow = callingWindow;
    }

    /**
     * Sends text as one message to the topic named by entry, with QoS and the retained flag taken
     * from entry itself. Returns true only when connect succeeds and the publish completes without
     * an exception; a false connect gives false with no dialog from this method.
     */
    @Override
    public boolean handleTopic(ConnectionEntry entry, String text) {
        boolean resultOK = true;
        try {
            if (connect(this)) {
                try {
                	// getBytes uses the platform default charset, so the bytes sent for non-ASCII
                	// text depend on the JVM setting.
                	IMqttToken token = client.publish(entry.getName(), text.getBytes(),entry.getQos(), entry.isRetained() );
                    // Blocking here makes the disconnect in finally run after the publish has
                    // finished rather than during it.
                    token.waitForCompletion();
                } 
                catch (MqttException me) {
                    resultOK = false;
                	 DebugLog.log("Error: " + me.getMessage());
                     MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);  
                }
            }
            else {
                resultOK = false;
            }
        } catch (Exception me) {
            // Reached for anything else thrown inside, for example a NullPointerException when
            // text is null, since the inner catch only takes MqttException.
            resultOK = false;
            DebugLog.log("Error: " + me.getMessage());
            MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
			DebugLog.log("Disconnecting");
			try {
				// Disconnect only when a client exists and is still connected; otherwise this step
				// only logs.
				if (client != null && client.isConnected()) {
					// Null user context and callback; the token is waited on so the method returns
					// after the session is closed.
					IMqttToken token = client.disconnect(null, null);
					token.waitForCompletion();
					DebugLog.log("Disconnected");
				} else {
					DebugLog.log("client is null");
				}
			} catch (MqttException me) {
				// A failed disconnect is reported but leaves resultOK unchanged, so a message that
				// was sent still returns true.
				DebugLog.log("Error: " + me.getMessage());
				MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
        }
        return resultOK;
    }

    /**
     * Same steps as handleTopic, but QoS and the retained flag come from the message record
     * instead of entry; the topic name still comes from entry.
     */
    @Override
    public boolean handleMessageText(ConnectionEntry entry, MessageRecord message, String text) 
    {
        boolean resultOK = true;

        try {
            if (connect(this)) {
                try {
                	IMqttToken token = client.publish(entry.getName(), text.getBytes(),message.getQos(), message.isRetained() );
                    token.waitForCompletion();
                } 
                catch (MqttException me) {
                    resultOK = false;
                	 DebugLog.log("Error: " + me.getMessage());
                     MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);  
                }
            }
            else {
                resultOK = false;
            }
        } catch (Exception me) {
            resultOK = false;
            DebugLog.log("Error: " + me.getMessage());
            MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
			DebugLog.log("Disconnecting");
			try {
				if (client != null && client.isConnected()) {
					IMqttToken token = client.disconnect(null, null);
					token.waitForCompletion();
					DebugLog.log("Disconnected");
				} else {
					DebugLog.log("client is null");
				}
			} catch (MqttException me) {
				DebugLog.log("Error: " + me.getMessage());
				MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
        }
        return resultOK;
    }

    /**
     * Publishes every element of topics in list order over a single connection. Each element is
     * cast to PublishMessage and copied into a fresh MqttMessage with its payload, QoS, retained
     * flag, message id and duplicate flag.
     */
    @Override
    public boolean handleTopics(ConnectionEntry entry, ArrayList topics) {
        boolean resultOK = true;

        try {
            if (connect(this)) {
                // A failing publish sets the result to false, but the loop goes on. With three
                // elements where the second throws MqttException, the first and third are still
                // sent and the method returns false. An empty list connects, sends nothing and
                // returns true.
                for (int i=0; i<topics.size(); i++) {
                    try {
                    	MqttMessage m = new MqttMessage();
                    	// An element that is not a PublishMessage throws ClassCastException, which
                    	// only the outer catch takes, so the rest of the list is skipped.
                    	byte[] payload = ((PublishMessage)topics.get(i)).getPayload();           
                    	m.setPayload(payload);
                    	m.setQos(((PublishMessage)topics.get(i)).getQos());
	                    m.setRetained(((PublishMessage)topics.get(i)).isRetained());
	                    m.setId(((PublishMessage)topics.get(i)).getMessageId());
	                    m.setDuplicate(((PublishMessage)topics.get(i)).isDuplicate());
	                    // This overload takes the prepared MqttMessage plus a null user context
	                    // and callback.
	                    IMqttToken token = client.publish(entry.getName(),m,null,null);
                        token.waitForCompletion();
                    }
                    catch (MqttException me) {
                        resultOK = false;
                    	 DebugLog.log("Error: " + me.getMessage());
                         MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);  
                    }
                }
            }
            else {
                resultOK = false;
            }
        } catch (Exception me) {
            resultOK = false;
            DebugLog.log("Error: " + me.getMessage());
            MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
			DebugLog.log("Disconnecting");
			try {
				if (client != null && client.isConnected()) {
					IMqttToken token = client.disconnect(null, null);
					token.waitForCompletion();
					DebugLog.log("Disconnected");
				} else {
					DebugLog.log("client is null");
				}
			} catch (MqttException me) {
				DebugLog.log("Error: " + me.getMessage());
				MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
        }
        return resultOK;
    }

	/**
	 * Like handleMessageText, but the given bytes are sent as they are, so no charset conversion
	 * happens; QoS and retained still come from message.
	 */
	@Override
	public boolean handlePayload(ConnectionEntry entry, MessageRecord message,byte[] payload) {
		boolean resultOK = true;

		try {
            if (connect(this)) {
                try {
                	IMqttToken token = client.publish(entry.getName(), payload,message.getQos(), message.isRetained() );
                    token.waitForCompletion();
                } 
                catch (MqttException me) {
                    resultOK = false;
                	 DebugLog.log("Error: " + me.getMessage());
                     MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);  
                }
            }
            else {
                resultOK = false;
            }
        } catch (Exception me) {
            resultOK = false;
            DebugLog.log("Error: " + me.getMessage());
            MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
			DebugLog.log("Disconnecting");
			try {
				if (client != null && client.isConnected()) {
					IMqttToken token = client.disconnect(null, null);
					token.waitForCompletion();
					DebugLog.log("Disconnected");
				} else {
					DebugLog.log("client is null");
				}
			} catch (MqttException me) {
				DebugLog.log("Error: " + me.getMessage());
				MessageDialog dialog = new MessageDialog(parentWindow, me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
        }
        return resultOK;
	}

	/**
	 * A dropped connection is reported in an error dialog as well as in the log.
	 */
	public void connectionLost(Throwable me) {
		DebugLog.log("MQTTv5NewTopicMessage connectionLost: " + me.getMessage());
		MessageDialog dialog = new MessageDialog(parentWindow, "[A] " + me.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	/**
	 * This callback and the ones after it only log, except mqttErrorOccurred. Completion of each
	 * publish is awaited through its token, not through deliveryComplete.
	 */
	@Override
	public void deliveryComplete(IMqttToken token) {
		DebugLog.log("MQTTv5NewTopicMessage deliveryComplete: ");
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		DebugLog.log("MQTTv5NewTopicMessage messageArrived: ");		
	}

	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties) {
		DebugLog.log("MQTTv5NewTopicMessage authPacketArrived: ");	
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		DebugLog.log("MQTTv5NewTopicMessage connectComplete: ");
	}

	@Override
	public void disconnected(MqttDisconnectResponse disconnectResponse) {
		DebugLog.log("MQTTv5NewTopicMessage disconnected: ");
	}

	/**
	 * Client-reported errors are logged and also shown in a dialog under the popup.error title.
	 */
	@Override
	public void mqttErrorOccurred(MqttException exception) {
		DebugLog.log("MQTTv5NewTopicMessage mqttErrorOccurred: " + exception.getMessage());
		MessageDialog dialog = new MessageDialog(parentWindow, exception.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}
}
