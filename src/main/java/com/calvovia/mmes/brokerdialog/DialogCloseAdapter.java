/*
 * Routes the window's close button to TopicSelectDialog.closeDialog, which re-enables the owner
 * and hides the dialog but leaves its confirmed flag unchanged.
 */
package com.calvovia.mmes.brokerdialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter
{   
    final TopicSelectDialog dialog;
    
	DialogCloseAdapter(TopicSelectDialog dialog)
	{
		this.dialog = dialog;
	}
    
	public void windowClosing(WindowEvent e)
    {
		dialog.closeDialog();
    }
}
