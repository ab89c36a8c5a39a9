/*
 * Closes the window in response to the frame's close button: it stops discovery, saves the window
 * size and position, then hides and disposes the window.
 */
package com.calvovia.mmes.discover;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter
{
    final DiscoverWindow owner;
    
    WindowCloseHandler(DiscoverWindow owner)
    {
        this.owner = owner;
    }
    
    @Override 
    public void windowClosing(WindowEvent event) 
    { 
        owner.stopDiscovery();
        owner.saveWindowBounds();
        owner.hideAndDispose();
    }
}
