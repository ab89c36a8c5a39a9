package com.calvovia.mmes.brokerdialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing from the window frame hides the dialog without notifying okListener, so deletions are
 * not reported.
 */
class DialogWindowListener extends WindowAdapter 
{
	final TopicsDialog dialog;
	
	/**
	 * Construct a <code>WindowListener</code> that will close the specified <code>TopicsDialog</code>.
	 */
	DialogWindowListener(TopicsDialog _dialog) 
	{
		dialog = _dialog;
	}
	
	/**
	 * Invoked when a window has been closing.
	 */
	@Override
	public void windowClosing(WindowEvent _evt) 
	{
		dialog.hideDialog();
	}
}
