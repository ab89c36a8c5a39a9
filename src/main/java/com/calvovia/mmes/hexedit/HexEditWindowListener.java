/*
 * Handles the window-close request of a HexEditDialog by calling its hideDialog, which re-enables
 * the owner and hides the dialog.
 */
package com.calvovia.mmes.hexedit;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HexEditWindowListener extends WindowAdapter
{    	
	final HexEditDialog dialog;
	
    HexEditWindowListener(HexEditDialog theDialog)
	{
		super();
		dialog = theDialog;
	}

	public void windowClosing(WindowEvent e)
    {
		dialog.hideDialog();
    }
    
}
