/*
 * Measures MQTT round-trip times. run() connects, then for each enabled round size it subscribes
 * to a per-size subtopic and starts a PingPublisher that sends that many messages to it.
 * messageArrived counts arrivals on the client callback thread. When the count reaches the round
 * size, it stores the seconds since the publisher's start time and clears waiting, which releases
 * runRound's poll loop. Each result is announced to the frame as an ActionEvent named after the
 * measurement, so the frame must be both an ActionListener and a PingFrame. cancel(),
 * disconnected() and connectionLost() clear running, which ends the current wait and skips later
 * rounds.
 */
package com.calvovia.mmes.mqtt.monitor;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.mqtt2.ImportTaskBase;
import com.calvovia.mmes.about.window.PingFrame;
import com.calvovia.mmes.monitor.task.Sampler;
import com.calvovia.mmes.monitor.task.Statistics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class PingSubscriber extends ImportTaskBase implements Statistics, MqttCallback
{
   private ResourceBundle bundle;
   private BrokerProfile profile;
   /**
    * Number of messages the current round expects; messageArrived compares receivedCount against
    * it and switches on it to pick which time field to set.
    */
   private int              roundSize    = 0;
   /**
    * Passed to PingPublisher as its payload size, so it sets the bytes per message rather than a
    * message count.
    */
   private int              publishCount;
   private ConnectionEntry  topic = null;  
   /**
    * Volatile because cancel(), disconnected() and connectionLost() clear it from other threads
    * while run() and runRound read it.
    */
   private volatile boolean running     = true;
   /**
    * Set true at the start of each round and cleared by messageArrived on the callback thread once
    * the round's last message arrives.
    */
   private volatile boolean waiting     = true;
   /**
    * Six switches, read by index 0 to 5, that enable the 1, 10, 100, 1000, 10000 and 100000
    * message rounds; the array must hold at least six entries.
    */
   private boolean[]        flags       = null;
   private JFrame           frame       = null;

   /**
    * Results in seconds, each left at 0 until its measurement finishes.
    */
   private double connectionTime            = 0;
   private double oneMsgTime                = 0;
   private double tenMsgsTime               = 0;
   private double hundredMsgsTime           = 0;
   private double thousandMsgsTime          = 0;
   private double tenThousandMsgsTime       = 0;
   private double hundredThousandMsgsTime   = 0;
   private double disconnectTime            = 0;

   /**
    * Publisher of the current round, replaced at the start of each round; messageArrived reads its
    * start time and cancel() uses it to stop publishing.
    */
   private Sampler publisher = null;
   /**
    * Messages seen in the current round, reset by runRound before subscribing.
    */
   private int     receivedCount = 0; 

   public PingSubscriber(boolean[] args, BrokerProfile profile, ConnectionEntry topic, int size, ResourceBundle bundle, JFrame frame)
   {
      super(profile, bundle, frame);
      this.bundle = bundle;
      this.profile = profile;

      this.flags = args;
      this.topic = topic;
      this.publishCount = size;
      this.frame = frame;
   }

   /**
    * Main method.
    */
   @Override
   public void run() 
   {
      long start = System.nanoTime();

      try 
      {
         if (connect(this)) {
            // Nanoseconds divided by 1e9 give seconds, so 1,500,000,000 ns elapsed becomes 1.5.
            connectionTime = (System.nanoTime() - start) / 1000000000.0;

            ((ActionListener) frame).actionPerformed(new java.awt.event.ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ConnectionTime"));
            
            // Rounds run in increasing size, one at a time; each checks running first, so a cancel
            // or lost connection skips every later round.
            if (running && flags[0]) runRound(1);
            if (running && flags[1]) runRound(10);
            if (running && flags[2]) runRound(100);
            if (running && flags[3]) runRound(1000);
            if (running && flags[4]) runRound(10000);
            if (running && flags[5]) runRound(100000);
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
         DebugLog.log("Disconnecting");
         // The start mark is reused so that only the disconnect is timed.
         start = System.nanoTime();

         try 
         {
            if (client != null && client.isConnected()) 
            {
               client.disconnect(null, null).waitForCompletion();

               disconnectTime = (System.nanoTime() - start) / 1000000000.0;

               ((ActionListener) frame).actionPerformed(new java.awt.event.ActionEvent(this, ActionEvent.ACTION_PERFORMED, "DisconnectTime"));

               DebugLog.log("Disconnected");
            } 
            else {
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
    * Execute a subscription test round.
    *
    * @param count the number of messages to process in this round
    * @return true
    */
   private boolean runRound(int count)
   {
      DebugLog.log("count=" + count);;

      // Counters are reset before subscribing so the round starts from zero and messageArrived
      // compares against the new size; publisher is cleared so cancel() before the new publisher
      // exists has nothing stale to stop.
      receivedCount = 0;
      publisher = null;
      waiting = true;
      roundSize = count;

      // Each size gets its own subtopic, for example base topic a/b with count 1000 subscribes to
      // a/b/thousand; any count other than the five listed stays on one.
      String subtopic = "one";
      if (count == 10)         subtopic = "ten";
      else if (count == 100)   subtopic = "hundred";
      else if (count == 1000)  subtopic = "thousand";
      else if (count == 10000) subtopic = "tenthousand";
      else if (count == 100000)subtopic = "hundredthousand";

      // Broker, QoS and retained flag are copied from the base topic so publisher and subscriber
      // use the same settings on the subtopic.
      ConnectionEntry subscribeTopic = new ConnectionEntry(topic.getName() + "/" + subtopic, 
                                                           topic.getBrokerName(), topic.getBrokerId(), 
                                                           topic.getQos(), 
                                                           topic.isRetained());

      try 
      {
         // ----------------------------------------------------------------------
         // Subscribe
         // ----------------------------------------------------------------------
         IMqttToken token = client.subscribe(subscribeTopic.getName(), subscribeTopic.getQos(), null, null);
         // Waiting for the subscription before starting the publisher means no message of the
         // round is published before the subscription is in place.
         token.waitForCompletion();

         // ----------------------------------------------------------------------
         // Start the PingPublisher thread
         // ----------------------------------------------------------------------
         publisher = new PingPublisher(profile, subscribeTopic, roundSize, publishCount, bundle, frame);
         // roundSize becomes the publisher's message count and publishCount its payload size;
         // start() runs it on its own thread while this one polls below.
         publisher.start();

        // Wait for the work to be done
         while (waiting && running) 
         {
            // Polls until messageArrived sees the last message, or cancel() or a lost connection
            // clears running.
            // Interrupts are ignored.
            try{Thread.sleep(75);}catch(InterruptedException e){}
         }
      } 
      catch (MqttException e) 
      {
         // A subscribe failure is reported and ends only this round; running is not cleared, so
         // later enabled rounds still run.
         DebugLog.log("Error: " + e.getMessage());
         new MessageDialog(frame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
      }

      return true;
   }

   /**
    * Stops the test and the publisher thread.
    */
   @Override
   public void cancel()
   {
      // Clearing running ends runRound's wait within one 75 ms sleep and makes run() skip the
      // remaining rounds.
      running = false;

      // publisher is null until the round's subscription completes, and then there is nothing to
      // stop.
      if (publisher != null) {
         publisher.stopPublishing();
         // stopPublishing() clears the publisher's running flag, so it stops between publishes; the
         // interrupt is sent as well.
         publisher.interrupt();
      }
   }
      
   /**
    * Statistics getters return times in seconds: connect time, disconnect time, and the 1 to
    * 100000 message rounds.
    */
   @Override
   public double getConnectionTime()
   {
      return(connectionTime);
   }

   @Override
   public double getDisconnectTime()
   {
      return(disconnectTime);
   }

   @Override
   public double getOneMsgTime()
   {
      return(oneMsgTime);
   }
   
   @Override
   public double getTenMsgsTime()
   {
      return(tenMsgsTime);
   }
   
   @Override
   public double getHundredMsgsTime()
   {
      return(hundredMsgsTime);
   }
   
   @Override
   public double getThousandMsgsTime()
   {
      return(thousandMsgsTime);
   }
   
   @Override
   public double getTenThousandMsgsTime()
   {
      return(tenThousandMsgsTime);
   }
   
   @Override
   public double getHundredThousandMsgsTime()
   {
      return(hundredThousandMsgsTime);
   }
   
   @Override
   public void authPacketArrived(int arg0, MqttProperties arg1) {
   }

   public void connectionLost(Throwable arg0)
   {
      // Clearing running lets the current round stop waiting for messages that can no longer
      // arrive.
      running = false;
      DebugLog.log("connectionLost: " + arg0.getMessage());
      new MessageDialog(frame, "[A] " + arg0.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
   }

   @Override
   public void deliveryComplete(IMqttToken arg0)
   {
   }

   @Override
   public void messageArrived(String arg0, MqttMessage arg1) {
      // Every arrival counts toward the current round whatever its topic or payload, since neither
      // is checked.
      receivedCount++;
      ((PingFrame)frame).onMessageReceived();

      // Equality rather than greater-or-equal means the time is taken once, on exactly the round's
      // last message.
      if (receivedCount == roundSize) 
      {
         long endTime = System.nanoTime();

         switch (roundSize) 
         {
            case 1 :
               // publisher.getStartTime() returns the publisher's start nanoTime, so this covers
               // every publish and delivery in the round. For example, 250,000,000 ns gives 0.25 s.
               oneMsgTime = (endTime - publisher.getStartTime()) / 1000000000.0;
               ((ActionListener) frame).actionPerformed(new java.awt.event.ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OneMsgTime"));
               break;

            case 10 :
               tenMsgsTime = (endTime - publisher.getStartTime()) / 1000000000.0;
               ((ActionListener) frame).actionPerformed(new java.awt.event.ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TenMsgsTime"));
               break;

            case 100 :
               hundredMsgsTime = (endTime - publisher.getStartTime()) / 1000000000.0;
               ((ActionListener) frame).actionPerformed(new java.awt.event.ActionEvent(this, ActionEvent.ACTION_PERFORMED, "HundredMsgsTime"));
               break;

            case 1000 :
               thousandMsgsTime = (endTime - publisher.getStartTime()) / 1000000000.0;
               ((ActionListener) frame).actionPerformed(new java.awt.event.ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ThousandMsgsTime"));
               break;

            case 10000 :
               tenThousandMsgsTime = (endTime - publisher.getStartTime()) / 1000000000.0;
               ((ActionListener) frame).actionPerformed(new java.awt.event.ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TenThousandMsgsTime"));
               break;

            case 100000 :
               hundredThousandMsgsTime = (endTime - publisher.getStartTime()) / 1000000000.0;
               ((ActionListener) frame).actionPerformed(new java.awt.event.ActionEvent(this, ActionEvent.ACTION_PERFORMED, "HundredThousandMsgsTime"));
               break;

            // Reached only if roundSize is none of the six sizes; waiting is still cleared below.
            default :
               DebugLog.log("messageArrived: invalid value: " + roundSize);
               new MessageDialog(frame, "messageArrived: invalid value: " + roundSize, bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
               break;
         }

         // Clearing waiting releases runRound's poll loop, so run() moves on to the next round.
         waiting = false;
      }
   }

   @Override
   public void connectComplete(boolean arg0, String arg1) {
   }

   @Override
   public void disconnected(MqttDisconnectResponse arg0) {
      // A disconnect ends the test the same way cancel() does, but without stopping the publisher.
      running = false;
   }

   @Override
   public void mqttErrorOccurred(MqttException exception)
   {
      DebugLog.log("MQTTv5PingSubscriber mqttErrorOccurred: " + exception.getMessage());
      new MessageDialog(frame, exception.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
   }
}
