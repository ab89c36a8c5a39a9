/*
 * Every public method here ends in one of the two add overloads. One wraps the given button and
 * the other wraps the shared CSeparator.SEPARATOR in a new CToolbarItem, and both hand it to show,
 * which places, registers and reveals it. Buttons and separators draw their ids from one
 * numbering, so id 3 given to either yields the same unique id.
 */
package com.calvovia.common.gui.docking;

import com.calvovia.common.gui.util.DebugLog;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.action.CSeparator;
import bibliothek.gui.dock.toolbar.CToolbarItem;
import bibliothek.gui.dock.toolbar.location.CToolbarItemLocation;

/**
 * Puts buttons and separators into a DockingFrames toolbar. Each one becomes a CToolbarItem with
 * the unique id "toolbarItem" + id, placed at the given location and shown. Ids need only be
 * unique within one CControl.
 */
public final class ToolbarItems
{
	private ToolbarItems()
	{
	}

	/**
	 * addButton, addItem and addToolbarButton only forward here, so a change to this method
	 * changes all four.
	 */
	public static void add(CControl control, CToolbarItemLocation location, int id, CButton button)
	{
		DebugLog.log("id=" + id);
		CToolbarItem item = new CToolbarItem("toolbarItem" + id);
		item.setItem(button);
		show(control, location, item);
	}

	public static void addButton(CControl control, CToolbarItemLocation location, int id, CButton button)
	{
		add(control, location, id, button);
	}

	public static void addItem(CControl control, CToolbarItemLocation location, int id, CButton button)
	{
		add(control, location, id, button);
	}

	public static void addToolbarButton(CControl control, CToolbarItemLocation location, int id, CButton button)
	{
		add(control, location, id, button);
	}

	/**
	 * Adds a separator slot.
	 */
	public static void add(CControl control, CToolbarItemLocation location, int id)
	{
		DebugLog.log("id=" + id);
		CToolbarItem item = new CToolbarItem("toolbarItem" + id);
		item.setItem(CSeparator.SEPARATOR);
		show(control, location, item);
	}

	/**
	 * addSeparator, addItem, addToolbarSeparator and addSpacer all forward to the separator
	 * overload, so a spacer holds the same separator item.
	 */
	public static void addSeparator(CControl control, CToolbarItemLocation location, int id)
	{
		add(control, location, id);
	}

	public static void addItem(CControl control, CToolbarItemLocation location, int id)
	{
		add(control, location, id);
	}

	public static void addToolbarSeparator(CControl control, CToolbarItemLocation location, int id)
	{
		add(control, location, id);
	}

	public static void addSpacer(CControl control, CToolbarItemLocation location, int id)
	{
		add(control, location, id);
	}

	private static void show(CControl control, CToolbarItemLocation location, CToolbarItem item)
	{
		// The location is set before registration so the item appears there. addDockable must come
		// before setVisible, because showing a dockable needs it registered with a CControl.
		item.setLocation(location);
		control.addDockable(item);
		item.setVisible(true);
	}
}
