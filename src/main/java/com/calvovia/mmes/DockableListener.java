/*
 * Listener tied to one topic dockable and its MessagePanel that keeps MainWindow's current-topic
 * fields in step with focus, closing and visibility. Gaining focus makes this pair current and
 * refreshes the topic. Closing cancels the panel's loading, empties the status, header and
 * properties table models and clears the current pair. A visibility change scans the dock control
 * for another dockable in the frame's working area. If none is found, the menus are disabled and
 * the background image is reinstalled; otherwise findNextTopic runs. index only tags log lines.
 */
package com.calvovia.mmes;

import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.event.CVetoClosingEvent;
import bibliothek.gui.dock.common.event.CVetoClosingListener;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.mode.ExtendedMode;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;

import javax.swing.JComponent;

@SuppressWarnings("rawtypes")
class DockableListener implements CDockableStateListener, CFocusListener, CVetoClosingListener {	
	
	private DefaultMultipleCDockable dockable;
	private MessagePanel panel;
	private int index;
	final MainWindow frame;
		
	public DockableListener(MainWindow frame, DefaultMultipleCDockable dockable, MessagePanel panel, int index){
		this.frame = frame;
		this.dockable = null;
		this.panel = null;
		this.index = 0;
		this.dockable = dockable;
		this.panel = panel;
		this.index = index;
	}
	
	public void focusGained(CDockable arg0) {
		DebugLog.log("[" + index + "] MyDockableListener: focusGained");
		// Both fields are set before refreshCurrentTopic so that the refresh reads this dockable's
		// panel.
		frame.currentTopicDockable = dockable;
		frame.currentMessagePanel = panel;
		frame.refreshCurrentTopic();
	}
	
	public void focusLost(CDockable arg0) {
		DebugLog.log("[" + index + "] MyDockableListener: focusLost");
		return;
	}
	
	public void closed(CVetoClosingEvent arg0) {
		DebugLog.log("[" + index + "] MyDockableListener: closed" + " - arg0.getDockableCount=" + arg0.getDockableCount());
		// Only the event's first dockable is read and cast to DefaultMultipleCDockable, and the
		// method only logs its component name.
		DefaultMultipleCDockable dock = (DefaultMultipleCDockable)arg0.getDockable(0);
		Component comp = dock.intern().getComponent();
		DebugLog.log("c.getName()=" + comp.getName());
	}
	
	public void closing(CVetoClosingEvent event) {
		panel.cancelLoading();
		
		// Each model has its own null check, so a missing model is skipped while the others are
		// still cleared; fireTableDataChanged lets the bound tables redraw empty.
		if (frame.statusModel != null) {
			frame.statusModel.clearValues();
			frame.statusModel.fireTableDataChanged(); 
		}

		if (frame.headerModel != null) {
			frame.headerModel.clearMessage();
			frame.headerModel.fireTableDataChanged(); 
		}
			
		if (frame.propertiesModel != null) {
			frame.propertiesModel.clearMessage();
			frame.propertiesModel.fireTableDataChanged(); 
		}

		// Cleared unconditionally, even when this dockable was not the current one.
		frame.currentTopicDockable = null;
		frame.currentMessagePanel = null;	
		DebugLog.log("[" + index + "] MyDockableListener: closing");
	}

    public void visibilityChanged(CDockable arg0) {
		DebugLog.log("[" + index + "] MyDockableListener: visibilityChanged: isShowing()=" + arg0.isShowing() +
			" : isVisible()=" + arg0.isVisible());
		boolean anyVisible = false;

		int tc = frame.dockControl.getCDockableCount();
		DebugLog.log("[" + index + "] MyDockableListener: tc=" + tc);
		CDockable d = null;
		// Scans from the highest index down and stops at the first dockable in frame.workingArea
		// that is not this one. Dockables outside that area, and this one itself, are ignored, so
		// with only this dockable left in the area anyVisible stays false.
		for (int x=tc-1; x >= 0; x--) {
			d = frame.dockControl.getCDockable(x);
			if (d != null) {
				if (d.getWorkingArea() == frame.workingArea) {
					DebugLog.log("[" + index + "] MyDockableListener: found one x=" + x);
					if (dockable != d) {
						anyVisible = true;
						break;
					}
					DebugLog.log("[" + index + "] MyDockableListener: visibilityChanged: they are the same!!!");
				}	
			}	
		}
		DebugLog.log("[" + index + "] MyDockableListener: before anyVisible=" + anyVisible);
		if (anyVisible == false) {
			frame.disableMenus();
			if (frame.hasBackgroundImage == true) {
				frame.installBackground(frame.dockControl, frame.workingArea);
			}
			System.gc();
		}
		else {
			// Another dockable still sits in the working area, so the frame moves on to a
			// remaining topic.
			frame.findNextTopic();
		}
	}
	
	public void extendedModeChanged(CDockable arg0, ExtendedMode arg1) {
		DebugLog.log("[" + index + "] MyDockableListener: extendedModeChanged");
		return;
	}

	/**
	 * Replaces the dockable that focusGained makes current and that the visibility scan skips
	 * over.
	 */
	public void setDockable(DefaultMultipleCDockable dockable) {
		this.dockable = dockable;
	}

	public DefaultMultipleCDockable getDockable() {
		return dockable;
	}

	public JComponent getPanel() {
		return panel;
	}

}
