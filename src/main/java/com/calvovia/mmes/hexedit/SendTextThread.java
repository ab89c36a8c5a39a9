/*
 * Prints a MessageEditDialog's data-panel text on its own thread, reading the text when the thread
 * runs rather than when it is created.
 */
package com.calvovia.mmes.hexedit;

import com.calvovia.common.gui.util.MessageSender;

class SendTextThread extends Thread
{
	final MessageEditDialog dialog; 
	
	SendTextThread(MessageEditDialog theDialog)
	{
		dialog = theDialog;
	}
	
	public void run()
	{
		new MessageSender(dialog.dataPanel.getEditor().getTextComponent().getText()).print("MQ Message");		
	}
	
}
