package com.calvovia.mmes.brokerdialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class BrokerStatusKeyListener extends KeyAdapter
{
	final BrokerStatusDialog owner;
	
    BrokerStatusKeyListener(BrokerStatusDialog owner)
    {
		this.owner = owner;
	}

	/**
     * Invoked when a key has been typed.
     * See the class description for {@link KeyEvent} for a definition of
     * a key typed event.
     */
    @Override
    public void keyTyped(KeyEvent e)
    {
        // Escape closes the dialog from any component with this listener attached, while Enter
        // starts monitoring only when typed on the Go button.
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
        {
        	owner.closeDialog();
        }

        if (e.getSource() == owner.goButton)
        {
            if (e.getKeyChar() == KeyEvent.VK_ENTER)
            {
            	owner.startMonitoring();
            }
        }
    }
}
