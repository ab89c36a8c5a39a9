/*
 * Installed on every tab button so that Escape typed while a button has focus still reaches the
 * dialog's onEscape.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TabKeyListener extends KeyAdapter {
    final TabPanel panel;
    
    TabKeyListener(TabPanel panel) 
    {
        this.panel = panel;
    }

    @Override
    public void keyTyped(KeyEvent e) 
    {
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE) panel.dialog.onEscape();
    }
}
