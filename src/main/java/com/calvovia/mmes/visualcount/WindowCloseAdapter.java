/*
 * When the user closes the window, saves the frame's size and position, then closes it, cancelling
 * any worker still running.
 */
package com.calvovia.mmes.visualcount;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter
{
    final VisualQueueDepthFrame frame;

    WindowCloseAdapter(VisualQueueDepthFrame owner)
    {
        super();
        frame = owner;
    }

    public void windowClosing(WindowEvent we)
    {
        frame.saveWindowState();
        frame.closeWindow();
    }
}
