/*
 * Runs the Start or Stop button's command when Enter is typed while that button has the key
 * listener's focus. It calls the same window methods as the corresponding menu commands, and key
 * events from any other source are ignored.
 */
package com.calvovia.mmes.discover;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyHandler extends KeyAdapter
{
    final DiscoverWindow owner;
    
    EnterKeyHandler(DiscoverWindow owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void keyTyped(KeyEvent event) 
    {
        if (event.getSource() == owner.startButton && event.getKeyChar() == KeyEvent.VK_ENTER) 
        {
            owner.showConnectDialog();
        }
        else if (event.getSource() == owner.stopButton && event.getKeyChar() == KeyEvent.VK_ENTER) 
        {
            owner.showTopics();
        }
    }
}
