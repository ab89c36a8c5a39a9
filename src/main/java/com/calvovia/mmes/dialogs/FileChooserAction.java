/*
 * Report dialog's file-chooser callback: writes the chosen file's absolute path into the name
 * field, stores the chosen path as the report directory, and clears the helper.
 */
package com.calvovia.mmes.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FileChooserAction extends AbstractAction
{
	final ReportExportDialog dialog;

	FileChooserAction(ReportExportDialog dlg)
	{
		this.dialog = dlg;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.fileNameField.setText(dialog.exporter.getSelectedFile().getAbsolutePath());
		dialog.settings.setReportDirectory(dialog.exporter.getChosenPath().toString());
		dialog.exporter = null;
	}
}
