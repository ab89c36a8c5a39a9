/*
 * Handles each action by having the owning MessageMovingAverage write its CSV data and then
 * zeroing every topic's count for the current minute.
 */
package com.calvovia.mmes.monitor.worker.mqtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.util.Enumeration;

class MinuteResetListener implements ActionListener {
    final MessageMovingAverage owner;

    MinuteResetListener(MessageMovingAverage owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.writeCsvData();

        if (owner.writeHeader && (!owner.appendMode) && (!owner.headerWritten)) {
            owner.headerWritten = true;
        }
        // At 10:42 index 42 is zeroed in each topic's array, so every array needs at least 60
        // slots.
        Enumeration keys = owner.countsByTopic.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            ((int[]) owner.countsByTopic.get(key))[LocalDateTime.now().getMinute()] = 0;
        }
    }
}
