/*
 * Sends the insert-message dialog's window-closing event to its closeDialog, which re-enables the
 * owner window, hides the dialog and destroys its docking control.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class implements a window onClose listener.
 */
class DialogCloseListener extends WindowAdapter
{
   final InsertMessageDialog owner;
   
   DialogCloseListener(InsertMessageDialog owner)
   {
      this.owner = owner;
   }

   @Override
   public void windowClosing(WindowEvent e)
   {
      owner.closeDialog();
   }
}
