/*
 * Key listener attached to the dialog, its Go button and its mask combo. Escape typed on any of
 * them closes the dialog; Enter submits the topic only when the Go button is the event source.
 */
package com.calvovia.mmes.brokerdialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogKeyAdapter extends KeyAdapter
{
	final TopicSelectDialog tsdialog;
	
    DialogKeyAdapter( TopicSelectDialog ts )
    {
    	tsdialog = ts;
    }
    
    public void keyTyped( KeyEvent e )
    {
        if( e.getKeyChar() == KeyEvent.VK_ESCAPE )
        {
        	tsdialog.closeDialog();
        }
        if (e.getSource() == tsdialog.goButton)
        {
            if (e.getKeyChar() == KeyEvent.VK_ENTER)
            {
            	tsdialog.submitTopic();
            }
        }
    }
}
