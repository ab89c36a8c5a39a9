package com.calvovia.mmes.brokerdialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TopicsDialogKeyListener extends KeyAdapter 
{
	final TopicsDialog dialog;
	
	/**
	 * Construct a <code>KeyListener</code> that will listen for key events for the specified dialog.
	 */
	TopicsDialogKeyListener(TopicsDialog _dialog) 
	{
		dialog = _dialog;
	}
	
	/**
	 * Invoked when a key has been typed.
	 */
	@Override
	public void keyTyped(KeyEvent _evt) 
	{
		// Escape from any listened component closes. Enter closes only when the Close button is
		// the source. Both paths notify okListener.
		if (   _evt.getKeyChar() == KeyEvent.VK_ESCAPE
			|| (   (_evt.getSource() == dialog.closeButton)
			    && (_evt.getKeyChar() == KeyEvent.VK_ENTER)))
		{
			dialog.notifyAndClose();
		}
	}
}
