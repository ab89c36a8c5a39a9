/*
 * Prints a HexEditDialog's bytes on a background thread, after turning them into text with the
 * platform default charset.
 */
package com.calvovia.mmes.hexedit;

import com.calvovia.common.gui.util.MessageSender;

class PrintThread extends Thread
{
	final HexEditDialog dialog; 
	
	PrintThread(HexEditDialog theDialog)
	{
		dialog = theDialog;
	}
	
	public void run()
	{
		String tmp = new String(dialog.data);
		new MessageSender(tmp).print("MQ Message");		
	}
	
}
