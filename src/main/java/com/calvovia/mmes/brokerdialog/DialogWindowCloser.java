/*
 * Turns a window-close request into closeDialog, which also re-enables the owner window.
 */
package com.calvovia.mmes.brokerdialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowCloser extends WindowAdapter
{
	final OpenTopicDialog dialog;

	DialogWindowCloser(final OpenTopicDialog dialog)
	{
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent we)
	{
		this.dialog.closeDialog();
	}
}
