/*
 * Dismisses a BrokerProfileDialog when Escape is typed; the escape character's code equals
 * VK_ESCAPE, so keyTyped can compare the typed character directly.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EscKeyListener extends KeyAdapter {
    final BrokerProfileDialog dialog;

    EscKeyListener(BrokerProfileDialog dialog) 
    {
        this.dialog = dialog;
    }

    @Override
    public void keyTyped(KeyEvent e) 
    {
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE) dialog.onEscape();
    }
}
