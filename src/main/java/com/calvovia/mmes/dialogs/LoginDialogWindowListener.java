/*
 * Treats closing the login window from its frame as a cancel, so the dialog hides and the result
 * stays 0.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LoginDialogWindowListener extends WindowAdapter
{
	final LoginDialog dialog;
	
	LoginDialogWindowListener(LoginDialog dialog)
	{
			this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		dialog.cancel();
	}
}
