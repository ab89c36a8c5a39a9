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
		// 27 is Escape and 10 is Enter. Escape anywhere, or Enter on Cancel, closes the dialog.
		// Enter in the file name or on Save saves. Enter on Browse opens the chooser.
		if (e.getKeyChar() == 27 || (e.getSource() == dialog.cancelButton && (e.getKeyChar() == 10)))
		{
			dialog.close();
		}
		if (((e.getSource() == dialog.fileNameField) && (e.getKeyChar() == 10)) || 
		    ((e.getSource() == dialog.saveButton) && (e.getKeyChar() == 10)))
		{
			dialog.save();
		}
		if (((e.getSource() == dialog.browseButton) && (e.getKeyChar() == 10)))
		{
			dialog.browse();
		}
	}
}
