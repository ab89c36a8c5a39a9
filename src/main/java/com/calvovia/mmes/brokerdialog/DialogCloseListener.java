/*
 * Routes the dialog's title-bar close to TopicMaskDialog.closeDialog, so the owner frame is
 * re-enabled and the broker database is closed.
 */
package com.calvovia.mmes.brokerdialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter
{
    final TopicMaskDialog dialog;
    
    DialogCloseListener(TopicMaskDialog dialog)
    {
    	this.dialog = dialog;
    }
    
    @Override
    public void windowClosing(WindowEvent e)
    {
        this.dialog.closeDialog();
    }
    
} // end of DialogCloseListener.java ----------------------------------------------------------------------
