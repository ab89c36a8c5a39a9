package com.calvovia.mmes.monitor.mqtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/////////////////////////////////////////////////////////////////////////////
class TopicCountTimerListener implements ActionListener
{
    final MqttTopicMsgCountServer owner;

    TopicCountTimerListener(MqttTopicMsgCountServer output)
    {
        this.owner = output;    
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The header decision inside writeCsvData reads firstWrite before it is set below.
        owner.writeCsvData();

        if (owner.writeHeader && !owner.appendMode && !owner.firstWrite)
        {   
            // Set only after the first write, so the header appears once per run.
            owner.firstWrite = true; // will set the very first run to true
        }
    } 
}
