package com.calvovia.mmes;

import com.calvovia.mmes.export.ExportMessagesTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

/**
 * Saves the payloads of the selected messages to the file chosen in the export dialog, in a
 * background task.
 */
class SaveSelectedAction extends AbstractAction
{
	final MessagePanel owner;

	SaveSelectedAction(MessagePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		int[] rows = owner.table.getSelectedRows();
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.length; i++)
		{
			list.add(owner.tableModel.getMessage(rows[i]));
		}

		// A null encoding writes the payload bytes unchanged; the trailer goes only when the box is ticked.
		new ExportMessagesTask(owner.profile, list, owner.exportMessageDialog.getFileName(), owner.exportMessageDialog.isSeparateFiles(),
			null, owner.exportMessageDialog.isAppendTrailer() ? owner.exportMessageDialog.getTrailerText() : null, owner.bundle, owner.frame).start();
		owner.exportMessageDialog = null;
	}
}
