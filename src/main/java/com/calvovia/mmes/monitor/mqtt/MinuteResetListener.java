package com.calvovia.mmes.monitor.mqtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.util.Enumeration;

class MinuteResetListener implements ActionListener {
    final TopicCounter owner;

    MinuteResetListener(TopicCounter owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Flush first; zeroing below would otherwise drop counts not yet written out.
        owner.flushCounts();

        if (owner.writeHeader && (!owner.appendMode) && (!owner.headerWritten)) {
            owner.headerWritten = true;
        }
        Enumeration<String> keys = owner.countsByTopic.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Arrays need at least 60 slots; the current minute's slot is cleared for reuse.
            owner.countsByTopic.get(key)[LocalDateTime.now().getMinute()] = 0;
        }
    }
}
