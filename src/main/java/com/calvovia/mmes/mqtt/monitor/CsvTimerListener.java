package com.calvovia.mmes.mqtt.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Timer listener that writes the message counts to CSV files
 * and marks the CSV header as written.
 */
class CsvTimerListener implements ActionListener {
    final MqttTopicMsgCount topicMsgCount;

    CsvTimerListener(MqttTopicMsgCount topicMsgCount) {
        this.topicMsgCount = topicMsgCount;
    }

    /**
     * This is the method called by the Timer object.
     * @param event the timer event
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // CSV writing is skipped entirely unless the task's settings enable it.
        topicMsgCount.writeCsvData();

        // The flag is set only after the first write pass, so every file written on that pass got
        // its header. Later ticks append data rows only.
        if (topicMsgCount.writeHeader && !topicMsgCount.appendMode) {
            if (!topicMsgCount.headerWritten) {
                topicMsgCount.headerWritten = true;
            }
        }
    }
}
