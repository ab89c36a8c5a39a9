package com.calvovia.mmes;

import com.calvovia.common.gui.dialog.MessageDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Find listener of the find dialog: searches the table cells, row by row, for the dialog's text,
 * starting after the selected cell (at the top when nothing is selected), then selects and
 * scrolls to the match. The text and the dialog's place are kept for the next Find Next.
 */
class FindNextAction extends AbstractAction
{
	final MessagePanel owner;

	FindNextAction(MessagePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String text = owner.findDialog.getText();
		owner.findText = text;
		Dimension position = owner.findDialog.getPosition();
		owner.findDialogX = position.width;
		owner.findDialogY = position.height;

		int rowCount = owner.table.getRowCount();
		int columnCount = owner.table.getColumnCount();
		int startRow = owner.table.getSelectedRow();
		int startColumn = owner.table.getSelectedColumn() + 1;
		if (startRow < 0)
		{
			startRow = 0;
			startColumn = 0;
		}

		for (int row = startRow; row < rowCount; row++)
		{
			for (int column = startColumn; column < columnCount; column++)
			{
				Object value = owner.table.getValueAt(row, column);
				if ((value != null) && (value.toString().indexOf(text) >= 0))
				{
					owner.table.changeSelection(row, column, false, false);
					owner.scrollToCell(row, column);
					return;
				}
			}
			startColumn = 0;
		}

		// Nothing more found: the next search starts again at the top.
		owner.table.clearSelection();
		new MessageDialog(owner.frame, MessageFormat.format(owner.bundle.getString("popup.textnotfound"), text),
			owner.bundle.getString("menu.find"), JOptionPane.INFORMATION_MESSAGE, null);
	}
}
