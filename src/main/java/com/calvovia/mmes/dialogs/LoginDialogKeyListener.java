package com.calvovia.mmes.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LoginDialogKeyListener extends KeyAdapter
{
	final LoginDialog dialog;

	LoginDialogKeyListener(LoginDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		// 27 is Escape and 10 is Enter. Escape cancels from any listened component. Enter cancels
		// on the cancel button and confirms on the user id field, password field or OK button.
		if (e.getKeyChar() == 27)
		{
			dialog.cancel();
		}
		if (e.getSource() == dialog.cancelButton && e.getKeyChar() == 10)
		{
			dialog.cancel();
		}
		if (((e.getSource() == dialog.userIdField) && (e.getKeyChar() == 10))
				|| ((e.getSource() == dialog.passwordField) && (e.getKeyChar() == 10))
				|| ((e.getSource() == dialog.okButton) && (e.getKeyChar() == 10)))
		{
			if (dialog.confirm())
			{
				// nothing;
			}
		}
	}
}
