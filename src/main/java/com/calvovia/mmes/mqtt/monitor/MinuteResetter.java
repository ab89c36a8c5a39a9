package com.calvovia.mmes.mqtt.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.util.Enumeration;

/**
 * Handles the resetting of the minute counter of a message rate tracker.
 */
class MinuteResetter implements ActionListener
{
   final MessageRateTracker parent;
   
   MinuteResetter(MessageRateTracker parent)
   {
      this.parent = parent;
   }

   /**
    * Resets the count of the current minute for every topic.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      Enumeration<String> enumTopic;
      int []          nums;

      parent.writeCsvData();

      // The header flag is set at most once, and only when a header is wanted and the file is not
      // being appended to.
      if (parent.writeHeader && !parent.appendMode && parent.wroteHeader == false) {
         parent.wroteHeader = true;
      }

      enumTopic = parent.minuteCounts.keys();

      while (enumTopic.hasMoreElements()) 
      {
         String topic = enumTopic.nextElement();
         nums = (int[]) parent.minuteCounts.get(topic);
         // Each array is indexed by minute of the hour (0-59). Only the slot for the current clock
         // minute is zeroed, so older minutes keep their counts.
         nums[LocalDateTime.now().getMinute()] = 0;
      }
   }
}
