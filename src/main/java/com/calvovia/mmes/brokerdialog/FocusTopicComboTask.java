/*
 * Requests keyboard focus for the dialog's topic combo box when run, typically queued on the Swing
 * event thread after the dialog is built.
 */
package com.calvovia.mmes.brokerdialog;

class FocusTopicComboTask implements Runnable
{
    final TopicMaskDialog dialog;
    
    FocusTopicComboTask(TopicMaskDialog adaptee)
    {
    	dialog = adaptee;
    }
    
    @Override
    public void run()
    {
    	dialog.topicCombo.requestFocus();
    }
    
} // end of FocusTopicComboTask.java ----------------------------------------------------------------------------------
