/*
 * Publishes MQTT messages to one topic over its own connection: either a byte payload repeated
 * count times, or every message stored in a .mqtsdb file, replayed count times. run() connects,
 * picks the path and disconnects in finally. The window is told of each sent message through
 * updateCounter() and of the end through onPublishingDone(), so the frame must be a
 * PublishServerWindow. running is checked before every message and is cleared by cancel(), by
 * disconnected() and by a failed file publish. A count of -1 is raised to Integer.MAX_VALUE in
 * run().
 */
package com.calvovia.mmes.mqtt.monitor;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.mqtt2.ImportTaskBase;
import com.calvovia.mmes.broker.MessageStore;
import com.calvovia.mmes.publish.PublishServerWindow;
import com.calvovia.mmes.monitor.task.ConnectionWatcher;
import com.calvovia.mmes.ui.tokens.TokenReplacer;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class PublishServer extends ImportTaskBase implements ConnectionWatcher, MqttCallback
{
   private ResourceBundle bundle;
   private BrokerProfile profile;
   private JFrame frame;
   private byte[]          payload = null;  
   /**
    * Pause after each message in milliseconds; 0 skips the sleep.
    */
   private long         delayMillis     = 0;
   /**
    * Zero-based index; publishPayload passes baseIndex + 1 to topic-token replacement.
    */
   private int             baseIndex    = 0;
   private ConnectionEntry topic        = null;  
   /**
    * Repetitions of the payload or of the whole file; -1 is replaced by Integer.MAX_VALUE in
    * run().
    */
   private long            count        = 0;
   private volatile boolean running      = true;
   /**
    * Null selects payload publishing in run().
    */
   private String          filePath     = null;
   /**
    * Rows in the store, or -1 when opening it fails, which makes publishFile's inner loop send
    * nothing.
    */
   private int             messageCount = 0;
   /**
    * 'S' for a .mqtsdb file, otherwise 'P'; run() only publishes files of type 'S'.
    */
   private char            fileType     = 'P';
   
   public PublishServer(BrokerProfile profile, ConnectionEntry topic, byte[] payload, long delay, long count, int index, ResourceBundle bundle, JFrame frame)
   {
      super(profile, bundle, frame);
      this.bundle = bundle;
      this.profile = profile;
      this.frame = frame;

      this.topic       = topic;
      this.payload     = payload;
      this.delayMillis = delay;
      this.count       = count;
      this.baseIndex   = index;

      DebugLog.log("");
   }

   public PublishServer(BrokerProfile profile, ConnectionEntry topic, String filePath, long delay, long count, int index, ResourceBundle bundle, JFrame frame)
   {
      super(profile, bundle, frame);
      this.bundle = bundle;
      this.profile = profile;

      this.topic       = topic;
      this.frame       = frame;
      this.filePath    = filePath;
      this.delayMillis = delay;
      this.count       = count;
      this.baseIndex   = index;

      DebugLog.log("");

      // The extension check ignores case, so data.MQTSDB is also type 'S'.
      if (filePath.toLowerCase().endsWith(".mqtsdb")) {
         fileType = 'S';
      } else {
         fileType = 'P';
      }
   }

   /**
    * Main method.
    */
   @Override
   public void run() 
   {
      DebugLog.log("");

      try   
      {
         if (count == -1) {
            count = Integer.MAX_VALUE;
         }

         if (connect(this)) {
            // A file path that is not .mqtsdb publishes nothing and just reports done, as does a
            // failed connect.
            if (filePath == null) {
               publishPayload();
            } else if (fileType == 'S') {
               publishFile();
            } else {
               ((PublishServerWindow)frame).onPublishingDone();
            }
         } else {
            ((PublishServerWindow)frame).onPublishingDone();
         }
      } 
      catch (Exception e) 
      {
         running = false;
         e.printStackTrace();
         DebugLog.log("run: " + e.getMessage());
         new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
      } 
      finally 
      {
         DebugLog.log("Disconnecting");

         try 
         {
            if (client != null && client.isConnected()) {
               client.disconnect(null, null).waitForCompletion();
               DebugLog.log("Disconnected");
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
    * Publishes MQTT messages from the byte array in payload.
    * 
    * @return true
    */
   private boolean publishPayload()
   {
      DebugLog.log("");

      // Settings are loaded once per run and shared by both token passes.
      AppSettings appSettings = new AppSettings(MMES.class);

      try 
      {
         // Topic tokens are replaced once, before the loop, with a one-based index; for baseIndex
         // 0 the index is 1. filePath is null on this path.
         byte[] topicPayload = TokenReplacer.replaceTopicTokens(payload, appSettings, baseIndex + 1, profile.name, topic.getName(), filePath);

         for (int i = 0; running && i < count; i++) 
         {
            // Loop tokens are replaced per message with a one-based counter, so the first message
            // gets 1 and the tenth gets 10.
            byte[] newPayload = TokenReplacer.replaceLoopTokens(topicPayload, appSettings, i+1);

            // A failed publish is reported and the loop continues; the counter is still advanced
            // for it.
            try {
               IMqttToken token = client.publish(topic.getName(), newPayload, topic.getQos(), topic.isRetained());
               token.waitForCompletion();
            } 
            catch (MqttException e) 
            {
               DebugLog.log("MqttException: " + e.getMessage());
               new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }

            ((PublishServerWindow)frame).updateCounter();

            if (delayMillis != 0) {
               // An interrupt during this sleep leaves the loop, because the catch is outside it,
               // and publishing is then reported as done.
               Thread.sleep(delayMillis);
            }
         }
      } 
      catch (InterruptedException e) {}

      ((PublishServerWindow)frame).onPublishingDone();

      return true;
   }
   
   /**
    * Publishes a MQT file as MQTT messages.
    *
    * @return true
    */
   private boolean publishFile()
   {
      DebugLog.log("");

      MessageStore messages = null;

      try
      {
         // Opening, counting and preparing the select share one catch, so a failure in any of them
         // sets messageCount to -1.
         messages = new MessageStore(filePath, profile.timeZoneId, bundle, frame);

         messages.openConnection();

         messageCount = messages.getRowCount();
         messages.prepareSelect();
      } 
      catch (Exception e)
      {
         messageCount = -1;
         DebugLog.log("Exception: Error: " + e);
         new MessageDialog(frame, "Exception: Error: " + e, bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
      }

      MqttMessage message = null;

      // Each pass republishes every stored row in order, so count * messageCount messages are sent
      // in all. running is checked before each message.
      for (int i = 0; running && i < count; i++) 
      {
         // j indexes stored rows from 0, so each pass replays them in store order.
         for(int j = 0; running && j < messageCount; j++) 
         {
            try 
            {
               message = new MqttMessage();
               // Payload, QoS, retained flag, id and duplicate flag come from the stored row, but
               // the message is sent to this server's configured topic.
               message.setPayload(messages.readMessage(j).getPayload());
               message.setQos(messages.readMessage(j).getQos());
               message.setRetained(messages.readMessage(j).isRetained());
               message.setId(messages.readMessage(j).getMessageId());
               message.setDuplicate(messages.readMessage(j).isDuplicate());
               
               IMqttToken token = client.publish(topic.getName(), message, null, null);
               token.waitForCompletion();

               ((PublishServerWindow)frame).updateCounter();

               // An interrupted sleep is ignored, and the next message follows.
               try { 
                  if (delayMillis != 0 && i < count) {
                     Thread.sleep(delayMillis);
                  }
               } catch (InterruptedException e) {}
            } 
            catch (MqttException e) 
            {
               // A publish failure stops the current pass and any further pass.
               running = false;
               DebugLog.log("putMQTFile: " + e.getMessage());
               new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
         }
      }

      // messages is null only when the MessageStore constructor threw.
      if (messages != null) {
         messages.close();
      }

      ((PublishServerWindow)frame).onPublishingDone();

      return true;
   }

   /**
    * Stops publishing.
    */
   @Override
   public void cancel()
   {
      DebugLog.log("");
      // Payload and file publishing both stop before the next message.
      running = false;
   }
   
   public void connectionLost(Throwable arg0)
   {
      // Only reports the loss; unlike disconnected(), it leaves running set.
      DebugLog.log("MQTTPublishServer connectionLost: " + arg0.getMessage());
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
   public void authPacketArrived(int arg0, MqttProperties arg1) {
      DebugLog.log("MQTTPublishServer authPacketArrived: ");
   }

   @Override
   public void connectComplete(boolean arg0, String arg1) {
      DebugLog.log("MQTTPublishServer connectComplete: ");
   }

   @Override
   public void disconnected(MqttDisconnectResponse arg0) {
      // Stops both publish loops before their next message.
      running = false;
      DebugLog.log("MQTTPublishServer disconnected: ");
   }

   @Override
   public void mqttErrorOccurred(MqttException exception)
   {
      DebugLog.log("MQTTPublishServer mqttErrorOccurred: " + exception.getMessage());
      new MessageDialog(frame, exception.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
   }
}
