/*
 * Restarts broker monitoring in the owning frame. It clears the failure flag and running state,
 * and retitles the window. It blanks every topic field and the last-refreshed label. It then
 * builds a new worker, chosen by the selected profile's MQTT version code, and starts it.
 */
package com.calvovia.mmes.about.window;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

import com.calvovia.mmes.about.BrokerStatusMonitorInfo;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;

class ResetAction extends AbstractAction
{
    final BrokerStatusMonitor frame;
    
    ResetAction ( BrokerStatusMonitor frame )
    {
        this.frame = frame;
    }
    
    /*
     * react to a reset request
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        frame.failed = false;
        frame.setRunning(false);
        // The title is the menu text, then " [BSM" plus instanceNumber, "] : " and the profile
        // name; for example, instance 2 shows "[BSM2]".
        frame.setTitle(frame.messages.getString("menu.brkrstatusmonitor") + " [" + BrokerStatusMonitorInfo.abbreviation + frame.instanceNumber + "] : " + frame.connectionDialog.getSelectedProfile().name);
                                
        for (JTextField field : frame.topicFields.values())
        {
            // Null entries in the topic map are skipped.
            if (field != null)
            {
                field.setText("");
            }
        }
        frame.lastRefreshedField.setText(" ");

        BrokerProfile profile = frame.connectionDialog.getSelectedProfile();
        // Codes at indexes 1 and 2 select the v3 monitor.worker.mqtt worker; any other value uses
        // the v5 mqtt.monitor one.
        if (profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] || profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2])
        {
            // The new worker replaces frame.worker. Both variants get the same profile, topic
            // fields, messages and frame.
            frame.worker = new com.calvovia.mmes.monitor.worker.mqtt.BrokerStatusMonitor ( profile, frame.topicFields, frame.messages, frame);
            frame.worker.start();
        }
        else
        {
            frame.worker = new com.calvovia.mmes.mqtt.monitor.BrokerStatusMonitor ( profile, frame.topicFields, frame.messages, frame);
            frame.worker.start();
        }
    }
}
