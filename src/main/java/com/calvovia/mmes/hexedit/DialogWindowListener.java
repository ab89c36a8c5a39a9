package com.calvovia.mmes.hexedit;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the dialog when its window is closing.
 */
class DialogWindowListener extends WindowAdapter
{
	final XmlEditorDialog dialog;

	DialogWindowListener(XmlEditorDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Going through close() re-enables the owner, which merely hiding would leave disabled.
	 */
	@Override
	public void windowClosing(WindowEvent e)
	{
		this.dialog.close();
	}
}
