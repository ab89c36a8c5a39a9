/*
 * Builds a MessageEditDialog's viewer selector as a button bar of toggle buttons, one per viewer.
 * Each button is driven by a TabSelectAction whose action command names its viewer. All buttons
 * join the dialog's shared button group, so only one can be selected at a time. The constructor
 * also sets the dialog's starting state: formatToggle and formatAction for the first button,
 * pendingCommand and viewerMode set to "String", and lastTab set to 1.
 */
package com.calvovia.mmes.hexedit;

import com.calvovia.AppResources;
import com.calvovia.common.gui.util.DebugLog;
import com.l2fprod.common.swing.JButtonBar;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

class ViewerButtonPanel extends JPanel
{
	final MessageEditDialog dialog;
	
	public ViewerButtonPanel(MessageEditDialog theDialog, JButtonBar bar)
	{
		super();
		dialog = theDialog; 
		
		this.setLayout(new BorderLayout());
		this.add("Center", bar);

		// The first button is created selected, and both it and its action are stored on the
		// dialog.
		dialog.formatToggle = addButton(dialog.messages.getString("popup.messagedata"), "String",
				"images/text.png", bar, dialog.buttonGroup, true);
		dialog.formatAction = dialog.formatToggle.getAction();
		
		dialog.pendingCommand = "String";
		dialog.lastTab = 1;
		dialog.viewerMode = dialog.pendingCommand;
		
		addButton(dialog.messages.getString("tp.tabs.xmlviewer"), "XMLViewer",
				"images/tree.png", bar, dialog.buttonGroup, false);

		addButton(dialog.messages.getString("tp.tabs.jsonviewer"), "JSONViewer",
				"images/json.png", bar, dialog.buttonGroup, false);

		String fixedWidthLabel = dialog.messages.getString("tp.tabs.fixedwidthviewer"); 
		// The fixed-width label is split at its last space into two centred HTML lines, so "A B C"
		// becomes "A B" over "C". A label without a space is used unchanged.
		int pos = fixedWidthLabel.lastIndexOf(" ");
		if (pos != -1)
		{
			String s1 = fixedWidthLabel.substring(0, pos);
			String s2 = fixedWidthLabel.substring(pos+1); 
			fixedWidthLabel = "<html><center>" + s1 + "<br />" + s2 + "</center></html>";  
		}
		
		addButton(fixedWidthLabel, "FixedWidthViewer",
				"images/distribute-horizontal-equal.png", bar, dialog.buttonGroup, false);

		addButton(dialog.messages.getString("tp.tabs.csvviewer"), "CSVViewer",
				"images/table.png", bar, dialog.buttonGroup, false);

		addButton(dialog.messages.getString("tp.tabs.fixviewer"), "FIXViewer",
				"images/fix.png", bar, dialog.buttonGroup, false);

		addButton(dialog.messages.getString("tp.tabs.hexdata"), "HEXEDIT",
				"images/binary.png", bar, dialog.buttonGroup, false);
	}

	private JToggleButton addButton(String text, String actionCmd, String iconpath,
			JButtonBar bar, ButtonGroup buttonGroup, boolean showIt)
	{
		Action displayAction = new TabSelectAction(dialog, text, new ImageIcon(
				AppResources.class.getResource(iconpath)));
		JToggleButton temp = new JToggleButton(displayAction);
		bar.add(temp);
		// The command string is stored on the shared action, where TabSelectAction can read it.
		displayAction.putValue(javax.swing.Action.ACTION_COMMAND_KEY, actionCmd);
		buttonGroup.add(temp);
		
		// A button is selected when showIt is true, or when the group has no selection yet.
		// Because the first button is added with showIt true, every later button starts
		// unselected.
		if (showIt)
		{
			temp.setSelected(true);
		}
		else if (buttonGroup.getSelection() == null)
		{
			temp.setSelected(true);
			DebugLog.log("addButton - showIt");
		}
		
		return temp;
	}

}
