/*
 * Applies the format chosen in a MessageEditDialog's apply-format menu and keeps the menu in
 * single-selection state. On each action it walks every component of the menu, selects the one
 * that fired and deselects the others. A saved user format (FormatMenuItem) is applied to the
 * fixed-width table, CSV or FIX panel, with its fields looked up by format name in the dialog's
 * userFormatsDatabase. A built-in check-box entry applies the defaults from the dialog's
 * preferences. Both paths also set the enabled and checked state of the dialog's use-first-row and
 * remove-first-row items.
 */
package com.calvovia.mmes.hexedit;

import com.calvovia.common.gui.menu.FormatMenuItem;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

class ApplyFormatAction extends AbstractAction
{
	/**
	 * The menu, the three panels, the first-row items, the preferences and the user format
	 * database are all read through this dialog's package-visible fields.
	 */
	final MessageEditDialog dialog;
	
	ApplyFormatAction(MessageEditDialog theDialog)
	{
		super();
		dialog = theDialog;
	}
	
	@SuppressWarnings("boxing")
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		// The source is compared by identity with each menu component, so only the item that fired
		// ends up selected and every other item is cleared, giving radio-style behaviour.
		Object actionSrc = ev.getSource();

		DebugLog.log("");
		DebugLog.log("applyFormat.getMenuComponentCount()="
				+ dialog.applyFormatMenu.getMenuComponentCount());
		Component[] components = dialog.applyFormatMenu.getMenuComponents();
		for (int i = 0; i < components.length; i++)
		{
			DebugLog.log("i=" + i);
			if (components[i] instanceof FormatMenuItem)
			{
				FormatMenuItem item = (FormatMenuItem) components[i];
				if (actionSrc == item)
				{
					item.setSelected(true);
					if (item.isFixedWidth())
					{
						// For a saved fixed-width format, the remove-first-row flag comes from the
						// format itself and the field list is fetched from userFormatsDatabase by
						// the format's name.
						dialog.tablePanel.applyFormat(item.getFixedWidthFormat().isRemoveFirstRow(), item.getFixedWidthFormat(),
								dialog.userFormatsDatabase.getFixedWidthFields(item.getFixedWidthFormat().getName()));
						dialog.updateToolbarState(400);

						// Saved formats disable and uncheck use-first-row, while remove-first-row
						// stays enabled and mirrors the flag stored in the format.
						dialog.useFirstRowItem.setEnabled(false);
						dialog.useFirstRowItem.setSelected(false);

						dialog.removeFirstRowItem.setEnabled(true);
						dialog.removeFirstRowItem.setSelected(item.getFixedWidthFormat().isRemoveFirstRow());
					}
					else if (item.isCsv())
					{
						item.getDelimitedFormat();

						dialog.csvPanel.applyFormat(item.getDelimitedFormat().isRemoveFirstRow(), item.getDelimitedFormat(),
								dialog.userFormatsDatabase.getCsvFields(item.getDelimitedFormat().getName()));

						dialog.useFirstRowItem.setEnabled(false);
						dialog.useFirstRowItem.setSelected(false);

						dialog.removeFirstRowItem.setEnabled(true);
						dialog.removeFirstRowItem.setSelected(item.getDelimitedFormat().isRemoveFirstRow());
						dialog.updateToolbarState(500);
					}
					else if (item.isFix())
					{
						// FIX formats are read through the same delimited-format accessor as CSV,
						// but their fields come from getFixFields.
						dialog.fixPanel.applyFormat(item.getDelimitedFormat().isRemoveFirstRow(), item.getDelimitedFormat(), dialog.userFormatsDatabase
								.getFixFields(item.getDelimitedFormat().getName()));

						dialog.useFirstRowItem.setEnabled(false);
						dialog.useFirstRowItem.setSelected(false);

						dialog.removeFirstRowItem.setEnabled(true);
						dialog.removeFirstRowItem.setSelected(item.getDelimitedFormat().isRemoveFirstRow());
						dialog.updateToolbarState(600);
					}

				}
				else
				{
					item.setSelected(false);
				}
			}
			else
			{
				// Any component that is not a FormatMenuItem is handled as a built-in check-box
				// entry and told apart by its action command.
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) components[i];
				if (actionSrc == item)
				{
					DebugLog.log("not FormatMenuItem : getActionCommand=" + item.getActionCommand());
					item.setSelected(true);

					if ("FixedWidth".equals(item.getActionCommand()))
					{
						// The built-in fixed-width entry passes false and no format or fields to
						// the table panel, and leaves both first-row items as they were.
						dialog.tablePanel.applyFormat(false, null, null);
					}
					else if ("CSV".equals(item.getActionCommand()))
					{
						// The checkbox is set from preferences before the panel call reads
						// isSelected, so the stored use-first-row preference reaches applyFormat
						// through the menu item; reversing these steps would pass the item's
						// previous state.
						dialog.useFirstRowItem.setEnabled(true);
						dialog.useFirstRowItem
								.setSelected(dialog.preferences.isCsvUseFirstRow());

						dialog.removeFirstRowItem.setEnabled(true);
						dialog.removeFirstRowItem.setSelected(false);

						dialog.csvPanel.applyFormat(dialog.useFirstRowItem
								.isSelected(), dialog.preferences.getCsvFormat(), dialog.preferences.getCsvFields());

					}
					else if ("FIX".equals(item.getActionCommand()))
					{
						dialog.useFirstRowItem.setEnabled(true);
						dialog.useFirstRowItem
								.setSelected(dialog.preferences.isFixUseFirstRow());

						dialog.removeFirstRowItem.setEnabled(true);
						dialog.removeFirstRowItem.setSelected(false);

						dialog.fixPanel.applyFormat(dialog.useFirstRowItem.isSelected(),
								dialog.preferences.getFixFormat(), dialog.preferences.getFixFields());
					}
				}
				else
				{
					item.setSelected(false);
				}
			}
		}
	}
}
