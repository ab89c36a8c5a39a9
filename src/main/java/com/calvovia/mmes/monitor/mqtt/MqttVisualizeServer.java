/*
 * Subscribes to one topic and turns each message into a number that is plotted on a
 * VisualQueueDepthFrame. The format chosen in the dialog decides where the number comes from: the
 * whole payload for raw, the text of the first element named by fieldTag for XML, or the top-level
 * field named by fieldTag for JSON. run only connects, subscribes and idles until cancel clears
 * the running flag, then disconnects. All parsing happens in messageArrived on the MQTT client's
 * thread, and a payload that yields no number is logged and skipped without a dialog.
 */
package com.calvovia.mmes.monitor.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.ByteArrayBuffer;
import com.calvovia.mmes.brokerdialog.TopicMaskDialog;
import com.calvovia.mmes.monitor.task.ThreadControl;
import com.calvovia.mmes.visualcount.VisualQueueDepthFrame;
import com.calvovia.mmes.mqtt.MqttTaskBase;

import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttVisualizeServer extends MqttTaskBase
                                 implements ThreadControl, MqttCallback
{
    //**************************************************************************
    private final char rawFormatCode = 'R';            /// raw format (data type 0)
    private final char xmlFormatCode = 'X';            /// XML format (data type 1)
    private final char jsonFormatCode = 'J';           /// JSON format (data type 2)
    private ActionListener listener;                   /// the listener
    private String         topic;                      /// topic to view
    private volatile boolean running = true;
    private char           format = rawFormatCode;     /// the format of the messages (R=Raw, X=XML, J=JSON)
    private String         fieldTag = "";              /// the field tag
    
    //**************************************************************************
    public MqttVisualizeServer(TopicMaskDialog dialog, final ResourceBundle messages, final JFrame parent, final ActionListener listener)
    {
        super(dialog.getSelectedProfile(), messages, parent);
        
        this.listener = listener;
        topic = dialog.getSelectedTopic();
   
        int type = dialog.getDataType();
        // Maps dialog data types 0, 1 and 2 to raw, XML and JSON. Any other value falls back to
        // raw.
        switch (type)
        {
            case 0:
                format = rawFormatCode;
                break;
            case 1:
                format = xmlFormatCode;
                break;
            case 2:
                format = jsonFormatCode;
                break;
            default:
                format = rawFormatCode;
                break;
        }
        
        // Read only by the XML and JSON branches of messageArrived; the raw branch ignores it.
        fieldTag = dialog.getTagName(); 
        
        DebugLog.log("");
    } 
    
    //**************************************************************************
    @Override
    public void run() 
    {
        DebugLog.log("");
        
        try
        {
            if (connect(this) == false)
            {
                return;
            }
        
            // Subscribes with QoS 1 and blocks until the broker acknowledges. A failure here goes
            // to the outer catch.
            client.subscribe(topic, 1, null, null).waitForCompletion();
            while (running)
            {
                try 
                {
                    // An exception from one wait is dropped; only running ends the loop.
                    sleepInterval();
                }
                catch (Exception ignore)
                {
                    // do nothing - just eat the exception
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
            DebugLog.log("MQTTv3VisualizeMessageData: run: Disconnecting");
            try
            {
                // Reached on every exit path, including the return after a failed connect.
                // Disconnect is skipped when the client is missing or already disconnected.
                if (client != null && client.isConnected())
                {
                    client.disconnect(null, null).waitForCompletion();
                    DebugLog.log("MQTTv3VisualizeMessageData: run: Disconnected");
                }
                else
                {
                    DebugLog.log("MQTTv3VisualizeMessageData: run: client is null");                    
                }
            }
            catch (MqttException e) 
            {
                DebugLog.log("Error: " + e.getMessage());
                new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);                    
            }
        } 
    } 
    
    /**
     * wait one minute, or until stopped
     * 
     */
    //**************************************************************************
    private void sleepInterval()
    {
        long loop = 0;

        // The full wait is up to 60 sleeps of one second each.
        long refreshInterval = 1 * 60000;  // 1 minute          
        loop = refreshInterval;
        
        if (loop <= 0)
        {
            loop = 20;
        }
        try 
        {
            // Checking running every second lets cancel end the wait within about a second. An
            // interrupt ends this wait, and run simply starts another.
            while (loop > 0 && running == true)
            {
                Thread.sleep(1000);
                loop -= 1000;
            }
        } 
        catch (InterruptedException e) 
        {
            // do nothing
        }
    }

    //**************************************************************************
    @Override
    public void cancel() 
    {
        // running is volatile, so run's thread sees the change on its next check.
        running = false;
    }

    //**************************************************************************
    public void connectionLost(Throwable cause)
    {
        DebugLog.log("MQTTv3VisualizeMessageData connectionLost: " + cause.getMessage());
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
        // format is fixed in the constructor, so every message goes through the same branch.
        if (rawFormatCode == format)
        {
            try
            {
                // The whole payload must be a number. parseDouble ignores surrounding whitespace,
                // so " 12.5\n" gives 12.5, while "12 kg" fails and is logged.
                double d = Double.parseDouble(new String(message.getPayload()));
                // The casts sit inside each try. A parent that is not a VisualQueueDepthFrame is
                // therefore logged as an invalid value rather than thrown.
                VisualQueueDepthFrame frame = (VisualQueueDepthFrame)parentWindow;
                frame.addDataPoint(topic, d);
            }
            catch (Exception e)
            {
                DebugLog.log("Raw: Invalid value: '" + new String(message.getPayload()) + "'");
            }
        }
        else if (xmlFormatCode == format)
        {
            DebugLog.log("XML: Searching for <" + fieldTag + ">");
            // A blank or missing tag gives nothing to search for, so the message is dropped after
            // logging.
            if (fieldTag == null || "".equals(fieldTag))
            {
                DebugLog.log("XML: blank/null - fieldTag: '" + fieldTag + "'");
            }
            else
            {
                ByteArrayBuffer buffer = new ByteArrayBuffer(message.getPayload());
                // The search is for "<" plus the tag with no closing '>', so the opening tag may
                // carry attributes. Only the first match whose name ends there is used.
                int startIndex = buffer.indexOfElement(fieldTag);
                if (startIndex != -1)
                {
                    // Finds the '>' that ends the opening tag, which skips over any attributes.
                    int endIndex = buffer.indexOf(">", startIndex + fieldTag.length());
                    if (endIndex != -1)
                    {
                        // The closing tag is searched for after that '>', so the value is
                        // everything between the two. For example, <depth unit="m">3.5</depth>
                        // with fieldTag depth yields "3.5". A nested element of the same name
                        // would end at the first closing tag.
                        int endTagIndex = buffer.indexOf("</" + fieldTag + ">", endIndex + 1);
                        if (endTagIndex != -1)
                        {
                            byte[] bytes = buffer.subArray(endIndex+1, endTagIndex);
                            String value = new String(bytes);
                            try
                            {
                                DebugLog.log("XML: fieldTag='" + fieldTag + "' : value='" + value + "'");
                                // The value is not trimmed, but parseDouble ignores surrounding
                                // whitespace. Non-numeric content, such as child elements, fails
                                // and is logged.
                                double d = Double.parseDouble(value);
                                VisualQueueDepthFrame frame = (VisualQueueDepthFrame)parentWindow;
                                frame.addDataPoint(topic, d);
                            }
                            catch (Exception e)
                            {
                                DebugLog.log("XML: Invalid value: '" + new String(message.getPayload()) + "'");
                            }
                        }
                        else
                        {
                            DebugLog.log("XML: missing end tag - fieldTag: '" + fieldTag + "'");
                        }
                    }
                    else
                    {
                        DebugLog.log("XML: missing > - fieldTag: '" + fieldTag + "'");
                    }
                }
                else
                {
                    DebugLog.log("XML: not found - fieldTag: '" + fieldTag + "'");
                }
            }
        }
        else if (jsonFormatCode == format)
        {
            if (fieldTag == null || "".equals(fieldTag))
            {
                DebugLog.log("JSON: blank/null - fieldTag: '" + fieldTag + "'");
            }
            else
            {
                try
                {
                    // The whole payload must be a JSON object. An array or plain text throws and
                    // is logged.
                    JSONObject jObject = new JSONObject(new String(message.getPayload()));
                    DebugLog.log("jsonObject.getString("+fieldTag+").toString()=" +jObject.get(fieldTag).toString());
                    // get reads only top-level keys and throws when the key is missing. Going
                    // through toString accepts both {"depth":7} and {"depth":"7"}, each giving
                    // 7.0.
                    double d = Double.parseDouble(jObject.get(fieldTag).toString());
                    VisualQueueDepthFrame frame = (VisualQueueDepthFrame)parentWindow;
                    frame.addDataPoint(topic, d);
                }
                catch (Exception e)
                {
                    DebugLog.log("JSON: Invalid value: '" + new String(message.getPayload()) + "'");
                }
                
            }
        }
    }
}
