/*
 * Window listener that, when the user closes the monitor frame, stores the frame's bounds and then
 * shuts it down.
 */
package com.calvovia.mmes.about.window;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowListener extends WindowAdapter
{
    final BrokerStatusMonitor frame;
    
    CloseWindowListener ( BrokerStatusMonitor frame )
    {
        this.frame = frame;
    }

    @Override
    public void windowClosing ( WindowEvent evt )
    {
        // Bounds are stored before shutdown is called.
        frame.saveWindowBounds();
        frame.shutdown();
    }
}
