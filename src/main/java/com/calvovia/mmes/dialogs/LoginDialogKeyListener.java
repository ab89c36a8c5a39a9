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
		// Escape cancels from any listened component. Enter cancels
		// on the cancel button and confirms on the user id field, password field or OK button.
		if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
		{
			dialog.cancel();
		}
		if (e.getSource() == dialog.cancelButton && e.getKeyChar() == KeyEvent.VK_ENTER)
		{
			dialog.cancel();
		}
		if (((e.getSource() == dialog.userIdField) && (e.getKeyChar() == KeyEvent.VK_ENTER))
				|| ((e.getSource() == dialog.passwordField) && (e.getKeyChar() == KeyEvent.VK_ENTER))
				|| ((e.getSource() == dialog.okButton) && (e.getKeyChar() == KeyEvent.VK_ENTER)))
		{
			if (dialog.confirm())
			{
				// nothing;
			}
		}
	}
}
