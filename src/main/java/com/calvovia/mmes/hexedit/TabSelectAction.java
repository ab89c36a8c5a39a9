/*
 * Switches the message data view when a viewer button fires, swapping what the dialog's data
 * dockable shows according to the action command. Each branch builds or reuses a viewer from the
 * bytes held by dialog.dataPanel, installs it with replaceDockableContent, passes a toolbar code
 * to updateToolbarState and records the command in dialog.viewerMode. The fixed-width, CSV and FIX
 * branches first call addFormatMenuItems, which refills applyFormatMenu and may return a stored
 * format matched to the current topic; that format then sets how the table is built and how the
 * first-row menu items are set. The toolbar codes are the same ones TabFocusListener uses for the
 * same selected command.
 */
package com.calvovia.mmes.hexedit;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.ui.formats.definitions.FixedWidthFormat;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.menu.FormatMenuItem;
import com.calvovia.common.gui.menu.ToggleMenuItem;
import com.calvovia.common.gui.viewers.HexEditorPanel;
import com.calvovia.common.ui.viewers.structured.CsvPanel;
import com.calvovia.common.ui.viewers.structured.TablePanel;
import com.calvovia.common.ui.viewers.structured.TreeView;
import com.calvovia.common.util.PatternMatcher;
import com.calvovia.mmes.editor.PlainTextPanel;

import java.awt.event.ActionEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance works on the one MessageEditDialog passed in, reading and replacing its panels,
 * menus and viewerMode directly.
 */
class TabSelectAction extends AbstractAction {
	final MessageEditDialog dialog;

	public TabSelectAction(MessageEditDialog owner, String text, Icon icon) {
		super(text, icon);
		dialog = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Selecting the viewer already recorded in viewerMode returns at once, so the current
		// panel and the apply-format menu stay as they are.
		String actionCommand = e.getActionCommand();
		DebugLog.debug("MyAbstractAction: actionPerformed - e.getActionCommand()='" + e.getActionCommand() + "'");
		// bail out if they clicked on the same button...
		if (dialog.viewerMode.equals(actionCommand)) {
			DebugLog.debug("user clicked the same button.  previousTab=" + dialog.viewerMode);
			return;
		}

		// clear out applyFormatMenu
		if (dialog.applyFormatMenu != null) {
			// The menu is emptied and disabled for every new choice; only the three table-style
			// branches refill it through addFormatMenuItems, so the others leave it empty.
			dialog.applyFormatMenu.removeAll();
			dialog.applyFormatMenu.setEnabled(false);
		}

		if ("None".equals(actionCommand)) {
			dialog.replaceDockableContent(dialog.dataDockable, dialog.textPanel, dialog.messages.getString("popup.messagedata"),
					"document-new.png");
			dialog.updateToolbarState(0);
			dialog.viewerMode = "None";
		} else if ("String".equals(actionCommand)) {
			dialog.replaceDockableContent(dialog.dataDockable, dialog.textPanel, dialog.messages.getString("popup.messagedata"),
					"text.png");
			dialog.updateToolbarState(1);
			dialog.viewerMode = "String";
		} else if ("XMLViewer".equals(actionCommand)) {
			// A new tree view is built on each selection, so it always shows the current bytes
			// from dataPanel rather than an earlier load.
			dialog.treeView = null;
			dialog.treeView = new TreeView(dialog, dialog);
			// The bytes are decoded as UTF-8, the charset the text panels write, as in the other
			// text-based viewers below.
			dialog.treeView.load(new StringBuffer(new String(
					dialog.dataPanel.getByteData(), StandardCharsets.UTF_8)));
			dialog.replaceDockableContent(dialog.dataDockable, dialog.treeView, dialog.messages.getString("tp.tabs.xmlviewer"),
					"tree.png");
			dialog.updateToolbarState(200);
			dialog.viewerMode = "XMLViewer";
		} else if ("JSONViewer".equals(actionCommand)) {
			// A fresh read-only text panel holds the JSON, with line wrap following the wrap menu
			// item.
			dialog.formatPanel = null;
			dialog.formatPanel = new PlainTextPanel(dialog, dialog.messages);

			dialog.formatPanel.setLineWrap(dialog.wrapTextItem.isSelected());
			dialog.formatPanel.getEditor().getTextArea().setEditable(false);
			// toString(4) re-serialises the parsed object with four-space indentation, so a
			// one-line object comes back spread over several indented lines.
			try { // pretty print the JSON
				JSONObject json = new JSONObject(new String(
						dialog.dataPanel.getByteData(), StandardCharsets.UTF_8));
				dialog.formatPanel.setByteData(json.toString(4).getBytes(StandardCharsets.UTF_8));
			} catch (JSONException je) {
				DebugLog.log("MessageEditDialog", "handleFormat", "Error: "
						+ je.getMessage());
				// When parsing fails, an error dialog is shown, but setByteData is skipped and the
				// code still installs the panel and switches to JSON mode.
				new MessageDialog(dialog, je
						.getLocalizedMessage(), dialog.messages.getString("popup.error"),
						JOptionPane.ERROR_MESSAGE, null);
			}
			dialog.replaceDockableContent(dialog.dataDockable, dialog.formatPanel, dialog.messages.getString("tp.tabs.jsonviewer"),
					"json.png");
			dialog.updateToolbarState(300);
			dialog.viewerMode = "JSONViewer";
		} else if ("FixedWidthViewer".equals(actionCommand)) {
			// The old table panel is emptied and dropped before a new one is built from the
			// current bytes.
			if (dialog.tablePanel != null) {
				dialog.tablePanel.removeAll();
				dialog.tablePanel = null;
			}
			// The menu must be filled before the panel is built, because its return value decides
			// which format is applied below.
			Object linkedFormat = addFormatMenuItems(actionCommand);
			dialog.tablePanel = new TablePanel(dialog.dataPanel.getByteData(), dialog, dialog);
			// A matched format supplies its own remove-first-row flag and its stored fields looked
			// up by the format id, and the menu item mirrors that flag.
			if (linkedFormat != null) {
				dialog.tablePanel.applyFormat(
						((FixedWidthFormat) linkedFormat)
								.isRemoveFirstRow(), ((FixedWidthFormat) linkedFormat), 
								dialog.userFormatsDatabase.getFixedWidthFields(((FixedWidthFormat) linkedFormat).getId()));
				dialog.removeFirstRowItem.setEnabled(true);
				dialog.removeFirstRowItem
						.setSelected(((FixedWidthFormat) linkedFormat).isRemoveFirstRow());
			} else {
				// With no matching format, the table is built with no format and no fields, and
				// the remove-first-row item is left enabled but cleared.
				dialog.tablePanel.applyFormat(false, null, null);
				dialog.removeFirstRowItem.setEnabled(true);
				dialog.removeFirstRowItem.setSelected(false);
			}
			dialog.replaceDockableContent(dialog.dataDockable, dialog.tablePanel,
					dialog.messages.getString("tp.tabs.fixedwidthviewer"),
					"distribute-horizontal-equal.png");
			dialog.updateToolbarState(400);
			dialog.viewerMode = "FixedWidthViewer";
		} else if ("CSVViewer".equals(actionCommand)) {
			if (dialog.csvPanel != null) {
				dialog.csvPanel.removeAll();
				dialog.csvPanel = null;
			}
			Object linkedFormat = addFormatMenuItems(actionCommand);
			dialog.csvPanel = new CsvPanel(
					new String(dialog.dataPanel.getByteData(), StandardCharsets.UTF_8), dialog, dialog);
			// Without a linked format, the first-row choice comes from the CSV preferences, as do
			// the delimiter and qualifier given to applyDefaultFormat, and remove-first-row is
			// disabled.
			if (linkedFormat == null) {
				dialog.useFirstRowItem.setEnabled(true);
				dialog.useFirstRowItem.setSelected(dialog.preferences.isCsvUseFirstRow());
				dialog.removeFirstRowItem.setSelected(false);
				dialog.removeFirstRowItem.setEnabled(false);
				dialog.csvPanel.applyDefaultFormat(
						dialog.useFirstRowItem.isSelected(),
						dialog.preferences.getCsvDelimiter(), dialog.preferences.getCsvQualifier());
			} else {
				// A linked delimited format supplies its remove-first-row flag and its stored CSV
				// fields, and the use-first-row item is turned off, since the format defines the
				// columns.
				dialog.csvPanel.applyFormat(((DelimitedFormat) linkedFormat).isRemoveFirstRow(),
						((DelimitedFormat) linkedFormat), 
						dialog.userFormatsDatabase.getCsvFields(((DelimitedFormat) linkedFormat).getId()));
				dialog.useFirstRowItem.setSelected(false);
				dialog.useFirstRowItem.setEnabled(false);
				dialog.removeFirstRowItem.setEnabled(true);
				dialog.removeFirstRowItem
						.setSelected(((DelimitedFormat) linkedFormat).isRemoveFirstRow());
			}
			dialog.replaceDockableContent(dialog.dataDockable, dialog.csvPanel,
					dialog.messages.getString("tp.tabs.csvviewer"),
					"table.png");
			dialog.updateToolbarState(500);
			// These settings are applied again after updateToolbarState, so use-first-row ends
			// disabled whenever a format is linked, whatever the toolbar update set.
			if (linkedFormat != null) {
				dialog.useFirstRowItem.setEnabled(false);
				dialog.useFirstRowItem.setSelected(false);
			}
			dialog.viewerMode = "CSVViewer";
		} else if ("FIXViewer".equals(actionCommand)) {
			if (dialog.fixPanel != null) {
				dialog.fixPanel.removeAll();
				dialog.fixPanel = null;
			}
			// FIX data is shown in a CsvPanel as well, but with the FIX formats, FIX preferences
			// and FIX fields in place of the CSV ones.
			Object linkedFormat = addFormatMenuItems(actionCommand);
			dialog.fixPanel = new CsvPanel(
					new String(dialog.dataPanel.getByteData(), StandardCharsets.UTF_8), dialog, dialog);
			if (linkedFormat == null) {
				dialog.useFirstRowItem.setEnabled(true);
				dialog.useFirstRowItem.setSelected(dialog.preferences.isFixUseFirstRow());
				dialog.removeFirstRowItem.setSelected(false);
				dialog.removeFirstRowItem.setEnabled(false);
				dialog.fixPanel.applyDefaultFormat(
						dialog.useFirstRowItem.isSelected(),
						dialog.preferences.getFixDelimiter(), dialog.preferences.getFixQualifier());
			} else {
				dialog.fixPanel.applyFormat(((DelimitedFormat) linkedFormat)
						.isRemoveFirstRow(), ((DelimitedFormat) linkedFormat), dialog.userFormatsDatabase.getFixFields(((DelimitedFormat) linkedFormat).getId()));
				dialog.useFirstRowItem.setEnabled(false);
				dialog.useFirstRowItem.setSelected(false);
				dialog.removeFirstRowItem.setEnabled(true);
				dialog.removeFirstRowItem
						.setSelected(((DelimitedFormat) linkedFormat).isRemoveFirstRow());
			}
			dialog.replaceDockableContent(dialog.dataDockable, dialog.fixPanel,
					dialog.messages.getString("tp.tabs.fixviewer"),
					"fix.png");
			dialog.updateToolbarState(600);
			// As in the CSV branch, this is repeated after the toolbar update so the item's final
			// state follows the linked format.
			if (linkedFormat != null) {
				dialog.useFirstRowItem.setEnabled(false);
				dialog.useFirstRowItem.setSelected(false);
			}
			dialog.viewerMode = "FIXViewer";
		} else if ("HEXEDIT".equals(actionCommand)) {
			dialog.hexPanel = null;
			dialog.hexPanel = new HexEditorPanel(dialog, dialog);
			// The hex panel is recreated and filled with a fresh read of dataPanel's bytes.
			dialog.hexPanel.setData(dialog.dataPanel.getByteData(), false);
			dialog.replaceDockableContent(dialog.dataDockable, dialog.hexPanel,
					dialog.messages.getString("tp.tabs.hexdata"),
					"binary.png");
			dialog.updateToolbarState(700);
			dialog.viewerMode = "HEXEDIT";
		} else if ("OTHER".equals(actionCommand)) {
			// OTHER reuses the plain text panel, like None and String, but gets its own icon and
			// toolbar code 99.
			dialog.replaceDockableContent(dialog.dataDockable, dialog.textPanel, dialog.messages.getString("popup.messagedata"),
					"emblem-what.png");
			dialog.updateToolbarState(99);
			dialog.viewerMode = "OTHER";
		}
	}

	/**
	 * Fills applyFormatMenu with the stored formats of the family matching the action command, and
	 * returns the first one whose match pattern fits the message's topic. It returns null if
	 * none fits or if the command has no format family.
	 */
	private Object addFormatMenuItems(
			String actionCommand) {
		// haveSelection stops matching after the first hit, and haveFormats records whether the
		// family has any stored formats at all.
		boolean haveSelection = false, haveFormats = false;
		String formatFamily = null;
		Object linkedFormat = null;

		PatternMatcher patternMatcher = new PatternMatcher();

		// Match patterns are tested against the topic's name, not against the message data.
		String previousFormatId = dialog.topic.getName();

		// add the list of format definitions
		if ("FixedWidthViewer".equals(actionCommand)) {
			formatFamily = "FixedWidth";
			ArrayList<FixedWidthFormat> fwFormats = dialog.userFormatsDatabase
					.getFixedWidthFormats();
			for (int x = 0; x < fwFormats.size(); x++) {
				FixedWidthFormat format = fwFormats
						.get(x);
				FormatMenuItem mi = new FormatMenuItem(format,
						new ApplyFormatAction(dialog), true);
				dialog.applyFormatMenu.add(mi);

				// Formats after the first match are still listed but never selected. For example,
				// if the first format has a blank pattern and both the second and third match the
				// topic name, only the second is selected and returned.
				if (!haveSelection) {
					// Null or all-blank patterns are skipped, so such a format can be chosen by
					// hand but never linked automatically.
					if (null != format.getMatchPattern()
							&& !"".equals(format.getMatchPattern().trim())) {
						if (patternMatcher.matches(previousFormatId,
								format.getMatchPattern(),
								"FormatMenuItem")) {
							mi.setSelected(true);
							linkedFormat = format;
							haveSelection = true;
						}
					}
				}
			}
			// An empty list leaves haveFormats false, so only the fallback item is added below.
			if (fwFormats.size() > 0)
				haveFormats = true;
		} else if ("CSVViewer".equals(actionCommand)) {
			formatFamily = "CSV";
			ArrayList<DelimitedFormat> csvFormats = dialog.userFormatsDatabase
					.getCsvFormats();
			for (int x = 0; x < csvFormats.size(); x++) {
				DelimitedFormat format = csvFormats
						.get(x);
				FormatMenuItem mi = new FormatMenuItem(format,
						new ApplyFormatAction(dialog), true, true);
				dialog.applyFormatMenu.add(mi);

				if (!haveSelection) {
					if (null != format.getMatchPattern()
							&& !"".equals(format.getMatchPattern().trim())) {
						if (patternMatcher.matches(previousFormatId,
								format.getMatchPattern(),
								"FormatMenuItem")) {
							mi.setSelected(true);
							linkedFormat = format;
							haveSelection = true;
						}
					}
				}
			}
			if (csvFormats.size() > 0)
				haveFormats = true;
		} else if ("FIXViewer".equals(actionCommand)) {
			formatFamily = "FIX";
			ArrayList<DelimitedFormat> fixFormats = dialog.userFormatsDatabase
					.getFixFormats();
			for (int x = 0; x < fixFormats.size(); x++) {
				DelimitedFormat format = fixFormats
						.get(x);
				// The FIX items are built with false in the last argument, where the CSV items
				// pass true.
				FormatMenuItem mi = new FormatMenuItem(format,
						new ApplyFormatAction(dialog), true, false);
				dialog.applyFormatMenu.add(mi);

				if (!haveSelection) {
					if (null != format.getMatchPattern()
							&& !"".equals(format.getMatchPattern().trim())) {
						if (patternMatcher.matches(previousFormatId,
								format.getMatchPattern(),
								"FormatMenuItem")) {
							mi.setSelected(true);
							linkedFormat = format;
							haveSelection = true;
						}
					}
				}
			}
			if (fixFormats.size() > 0)
				haveFormats = true;
		}

		// With no stored formats, a single None item is added and the menu stays disabled, as it
		// was left in actionPerformed.
		if (!haveFormats) {
			dialog.applyFormatMenu
					.add(new ToggleMenuItem(
							dialog.messages.getString("radio.none"),
							new ApplyFormatAction(dialog),
							formatFamily,
							0,
							0,
							true, false));
		} else {
			// The None item is added after the formats; its first boolean is false only when a
			// format matched, and its last is true whenever the family has formats.
			dialog.applyFormatMenu.setEnabled(true);

			if (haveSelection)
				dialog.applyFormatMenu
						.add(new ToggleMenuItem(
								dialog.messages.getString("radio.none"),
								new ApplyFormatAction(dialog),
								formatFamily,
								0,
								0, false, true));
			else
				dialog.applyFormatMenu
						.add(new ToggleMenuItem(
								dialog.messages.getString("radio.none"),
								new ApplyFormatAction(dialog),
								formatFamily,
								0,
								0, true,
								true));
		}

		// For a command other than the three handled above, nothing is listed and null is
		// returned, with a null family on the None item.
		return linkedFormat;
	}
}
