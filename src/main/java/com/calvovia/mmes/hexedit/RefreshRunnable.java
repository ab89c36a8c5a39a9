/*
 * Revalidates, refreshes the look-and-feel of, and repaints the text component in a
 * MessageEditDialog's text panel, as a Runnable that can be queued on the event thread.
 */
package com.calvovia.mmes.hexedit;

class RefreshRunnable implements Runnable
{
	final MessageEditDialog dialog;
	
	RefreshRunnable(MessageEditDialog theDialog)
	{
		dialog = theDialog;
	}
	
	@Override
	public void run()
	{
		dialog.textPanel.getEditor().getTextComponent().validate();
		dialog.textPanel.getEditor().getTextComponent().updateUI();
		dialog.textPanel.getEditor().getTextComponent().repaint();
	}
}
