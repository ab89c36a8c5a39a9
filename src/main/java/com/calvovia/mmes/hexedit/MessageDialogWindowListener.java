/*
 * Handles the window-close request of a MessageEditDialog by calling that dialog's hideDialog
 * method.
 */
package com.calvovia.mmes.hexedit;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MessageDialogWindowListener extends WindowAdapter
{    	
	final MessageEditDialog dialog;
	
    MessageDialogWindowListener(MessageEditDialog theDialog)
	{
		super();
		dialog = theDialog;
	}

	public void windowClosing(WindowEvent e)
    {
		dialog.hideDialog();
    }
    
}
