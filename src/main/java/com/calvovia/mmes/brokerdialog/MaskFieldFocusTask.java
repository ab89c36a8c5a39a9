/*
 * Queued with invokeLater so the mask combo takes keyboard focus after the dialog's setup has
 * finished.
 */
package com.calvovia.mmes.brokerdialog;

class MaskFieldFocusTask implements Runnable
{
    final TopicSelectDialog gui;
    
    MaskFieldFocusTask(TopicSelectDialog dialog)
    {
        gui = dialog;
    }

    public void run()
    {
        gui.maskCombo.requestFocus();
    }
}
