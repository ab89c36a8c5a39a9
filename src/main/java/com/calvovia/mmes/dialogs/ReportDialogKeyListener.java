package com.calvovia.mmes.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ReportDialogKeyListener extends KeyAdapter
{
	final ReportExportDialog dialog;

	ReportDialogKeyListener(ReportExportDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		// Escape anywhere, or Enter on Cancel, closes the dialog.
		// Enter in the file name or on Save saves. Enter on Browse opens the chooser.
		if (e.getKeyChar() == KeyEvent.VK_ESCAPE || (e.getSource() == dialog.cancelButton && (e.getKeyChar() == KeyEvent.VK_ENTER)))
		{
			dialog.close();
		}
		if (((e.getSource() == dialog.fileNameField) && (e.getKeyChar() == KeyEvent.VK_ENTER)) || 
		    ((e.getSource() == dialog.saveButton) && (e.getKeyChar() == KeyEvent.VK_ENTER)))
		{
			dialog.save();
		}
		if (((e.getSource() == dialog.browseButton) && (e.getKeyChar() == KeyEvent.VK_ENTER)))
		{
			dialog.browse();
		}
	}
}
