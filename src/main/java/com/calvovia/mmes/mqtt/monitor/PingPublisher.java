package com.calvovia.mmes.mqtt.monitor;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.mqtt2.ImportTaskBase;
import com.calvovia.mmes.monitor.task.Sampler;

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
 * Publishes one fixed payload messageCount times to one topic. getStartTime() exposes the start
 * time so a subscriber can time the round.
 */
public class PingPublisher extends ImportTaskBase implements Sampler, MqttCallback
{
   private ResourceBundle bundle;
   private JFrame frame;
   private int          payloadSize;
   /**
    * Overwritten just before publishing starts. This initial value only matters if getStartTime()
    * is read before then.
    */
   private long         startTime    = System.nanoTime();
   private int          messageCount;
   private ConnectionEntry topic = null;
   private volatile boolean running = true;

   public PingPublisher(BrokerProfile profile, ConnectionEntry topic, int messageCount, int size, ResourceBundle bundle, JFrame frame)
   {
      super(profile, bundle, frame);
      this.bundle = bundle;
      this.frame = frame;

      this.topic = topic;
      this.messageCount = messageCount;
      this.payloadSize = size;
   }

   /**
    * Main method.
    */
   @Override
   public void run() 
   {
      try 
      {
         if (connect(this)) {
            publishMessages();
         }
      } 
      catch (Exception e) 
      {
         running = false;
         DebugLog.log("run: " + e.getMessage());
         new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
      } 
      finally 
      {
         try 
         {
            // Disconnect runs only if a connection exists, so a failed connect skips it.
            if (client != null && client.isConnected()) {
               client.disconnect(null, null).waitForCompletion();
            } else {
               DebugLog.log("client is null");
            }
         } 
         catch (MqttException e) 
         {
            DebugLog.log("Error: " + e.getMessage());
            new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
         }
      }
   }

   /**
    * Publishes the ping payload messageCount times.
    */
   private boolean publishMessages()
   {
      // Put n times.
      StringBuffer payload = new StringBuffer();
      String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

      // build payload of correct size
      for (int i = 0; i < payloadSize / alphabet.length(); i++) {
         payload.append(alphabet);	
      }

      if (payload.length() < payloadSize) {
         payload.append(alphabet.substring(0, payloadSize - payload.length()));	
      }

      // ----------------------------------------------------------------------
      // Turn the payload into a byte array
      // ----------------------------------------------------------------------
      byte[] bytes = payload.toString().getBytes();

      // ----------------------------------------------------------------------
      // Start the timer
      // ----------------------------------------------------------------------
      startTime = System.nanoTime();

      // ----------------------------------------------------------------------
      // Publish the payload
      // ----------------------------------------------------------------------
      for (int i = 0; running && i < messageCount; i++) 
      {
         // Each publish is waited on, so messages go out one at a time. A failed publish is
         // reported and the loop moves on to the next message. running is checked before each
         // publish, so stopPublishing() stops the loop between messages.
         try {
            IMqttToken token = client.publish(topic.getName(), bytes, topic.getQos(), topic.isRetained());
            token.waitForCompletion();
         } 
         catch(MqttException e) 
         {
            DebugLog.log("MqttException: " + e.getMessage());
            new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
         }
      }

      return true;
   }

   /**
    * Stops publishing.
    */
   @Override
   public void stopPublishing()
   {
      // Stops publishing only between publishes; a publish already in progress still completes.
      running = false;
   }

   /**
    * Returns the time at which publishing started.
    */
   @Override
   public double getStartTime()
   {
      // Returns a raw System.nanoTime() reading, not a duration. The caller subtracts it from its
      // own nanoTime() to get elapsed time.
      return(startTime);
   }
   
   @Override
   public void authPacketArrived(int arg0, MqttProperties arg1) {
   }
   
   public void connectionLost(Throwable arg0)
   {
      DebugLog.log("connectionLost: " + arg0.getMessage());
      new MessageDialog(frame, "[A] " + arg0.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
   }

   @Override
   public void deliveryComplete(IMqttToken arg0)
   {
   }

   @Override
   public void messageArrived(String arg0, MqttMessage arg1) {
   }
   
   @Override
   public void connectComplete(boolean arg0, String arg1) {
   }

   @Override
   public void disconnected(MqttDisconnectResponse arg0) {
   }

   @Override
   public void mqttErrorOccurred(MqttException exception)
   {
      DebugLog.log("MQTTv5PingPublisher mqttErrorOccurred: " + exception.getMessage());
      new MessageDialog(frame, exception.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
   }
}
