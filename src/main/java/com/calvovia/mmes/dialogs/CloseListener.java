/*
 * Sends the window close button of a BrokerProfileDialog through dismiss, so the owner window is
 * re-enabled.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter 
{
    final BrokerProfileDialog dialog;

    CloseListener(BrokerProfileDialog dialog) 
    {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) 
    {
        dialog.dismiss();
    }
}
