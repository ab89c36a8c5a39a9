package com.calvovia.mmes.brokerdialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the title-bar close of a BrokerTopicMaskDialog to its closeDialog method instead of
 * closing the window directly.
 */
class DialogWindowCloseListener extends WindowAdapter
{
    final BrokerTopicMaskDialog owner;

    DialogWindowCloseListener(BrokerTopicMaskDialog owner)
    {
        this.owner = owner;
    }

    /**
     * Invoked when a window is in the process of being closed. The close
     * operation can be overridden at this point.
     */
    @Override
    public void windowClosing(WindowEvent e)
    {
        owner.closeDialog();
    }
}
