package com.calvovia.mmes.hexedit;

import com.calvovia.common.gui.util.DebugLog;

import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

/**
 * Maps focus on a tab to a toolbar state. It uses the same numbers as TabSelectAction.
 */
class TabFocusListener implements CFocusListener {
	private int tabId = 0;
	final MessageEditDialog dialog;

	public TabFocusListener(MessageEditDialog owner, int tabId) {
		dialog = owner;
		this.tabId = tabId;
	}

	public void focusGained(CDockable me) {
		// first test to see if the tab is from a data tab
		DebugLog.debug("MyCFocusListener: focusGained tab=" + tabId);
		// Ids below 1000 are data tabs. Their toolbar state comes from the selected viewer button
		// rather than from tabId.
		if (tabId < 1000) {
			String formatFamily = dialog.buttonGroup.getSelection()
					.getActionCommand();

			// now test to see what sub format of the data tab it is
			// i.e. XMLVIEWER, JSONVIEWER, etc..
			if ("HEXEDIT"
					.equals(formatFamily)) {
				dialog.updateToolbarState(700);
			} else if ("HEXEBCDIC"
					.equals(formatFamily)) {
				// HEXEBCDIC shares the hex editor's toolbar state.
				dialog.updateToolbarState(700);
			} else if ("XMLViewer"
					.equals(formatFamily)) {
				dialog.updateToolbarState(200);
			} else if ("JSONViewer"
					.equals(formatFamily)) {
				dialog.updateToolbarState(300);
			} else if ("FixedWidthViewer"
					.equals(formatFamily)) {
				dialog.updateToolbarState(400);
			} else if ("CSVViewer"
					.equals(formatFamily)) {
				dialog.updateToolbarState(500);
			} else if ("FIXViewer"
					.equals(formatFamily)) {
				dialog.updateToolbarState(600);
			} else if ("None"
					.equals(formatFamily)) {
				dialog.updateToolbarState(0);
			} else if ("String"
					.equals(formatFamily)) {
				dialog.updateToolbarState(1);
			}
			else {
				// An unrecognised action command falls back to the tab's own id.
				dialog.updateToolbarState(tabId);
			}
		}
		else { // not a data tab
			dialog.updateToolbarState(tabId);
		}
	}

	public void focusLost(CDockable me) {
		DebugLog.debug("MyCFocusListener: focusLost");
	}
}
