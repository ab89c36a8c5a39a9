package com.calvovia.mmes.brokerdialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the title-bar close through closeDialog, so the owner is re-enabled and the database
 * closed.
 */
class BrokerStatusWindowListener extends WindowAdapter
{
	final BrokerStatusDialog owner;
	
	BrokerStatusWindowListener(BrokerStatusDialog owner)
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
