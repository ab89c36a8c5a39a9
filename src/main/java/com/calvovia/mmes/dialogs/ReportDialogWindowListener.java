/*
 * Makes closing the report window from its frame run close, so the owner is re-enabled just as
 * with Cancel.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ReportDialogWindowListener extends WindowAdapter
{
	final ReportExportDialog dialog;
	
	ReportDialogWindowListener(ReportExportDialog dialog)
	{
			this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		dialog.close();
	}
}
