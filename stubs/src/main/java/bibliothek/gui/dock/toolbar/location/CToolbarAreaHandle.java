/*
 * Replacement of bibliothek.gui.dock.toolbar.location.CToolbarAreaHandle from
 * docking-frames-ext-toolbar-common 1.1.1, written anew for docking-frames core/common
 * 1.1.2p20b. The 1.1.1 class was built against older interfaces: it has
 * "void setLocation(Dockable, DockableProperty, AffectedSet)" where 1.1.2 StationModeArea wants
 * "boolean setLocation(...)", and it lacks ModeArea.isLocationRoot(), so showing the first toolbar
 * item fails with AbstractMethodError. This source root comes ahead of the jar on the class path,
 * so this class is the one loaded. It follows the conventions of the core mode areas (such as the
 * minimized area of FlapDockStation): children are the station's direct children, and locations
 * are property chains from the area's station.
 * DockingFrames is LGPL 2.1; this file keeps the library's package and public signatures.
 */
package bibliothek.gui.dock.toolbar.location;

import bibliothek.gui.DockController;
import bibliothek.gui.DockStation;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.facile.mode.Location;
import bibliothek.gui.dock.facile.mode.LocationMode;
import bibliothek.gui.dock.facile.mode.ModeAreaListener;
import bibliothek.gui.dock.layout.DockableProperty;
import bibliothek.gui.dock.support.mode.AffectedSet;
import bibliothek.gui.dock.toolbar.CToolbarArea;
import bibliothek.gui.dock.util.DockUtilities;

/**
 * The mode area of one CToolbarArea (north, south, east or west) for the toolbar mode.
 */
public class CToolbarAreaHandle implements CToolbarModeArea
{
	private final CToolbarArea area;
	private DockController controller;

	public CToolbarAreaHandle(CToolbarArea area)
	{
		this.area = area;
	}

	public CLocation getCLocation(Dockable dockable)
	{
		return toCLocation(getLocation(dockable));
	}

	public CLocation getCLocation(Dockable dockable, Location location)
	{
		return toCLocation(location.getLocation());
	}

	/**
	 * Expands a property chain of this area into a CLocation, using the expand strategies of the
	 * controller (the toolbar extension installs the one for toolbar properties). Falls back to the
	 * area itself.
	 */
	private CLocation toCLocation(DockableProperty property)
	{
		CLocation base = area.getStationLocation();
		if (property == null || controller == null)
		{
			return base;
		}
		CLocation expanded = base.expandProperty(controller, property);
		return expanded == null ? base : expanded;
	}

	public DockableProperty getLocation(Dockable dockable)
	{
		return DockUtilities.getPropertyChain(getStation(), dockable);
	}

	public boolean setLocation(Dockable dockable, DockableProperty location, AffectedSet set)
	{
		set.add(dockable);
		DockStation station = getStation();
		if (isChild(dockable))
		{
			if (location != null)
			{
				station.move(dockable, location);
			}
			return true;
		}
		if (!DockUtilities.acceptable(station, dockable))
		{
			return false;
		}
		DockStation parent = dockable.getDockParent();
		if (parent != null)
		{
			parent.drag(dockable);
		}
		if (location == null || !station.drop(dockable, location))
		{
			station.drop(dockable);
		}
		return true;
	}

	public boolean respectWorkingAreas()
	{
		return false;
	}

	public String getUniqueId()
	{
		return area.getUniqueId();
	}

	public boolean autoDefaultArea()
	{
		return true;
	}

	public boolean isLocationRoot()
	{
		return true;
	}

	public boolean isChild(Dockable dockable)
	{
		return dockable.getDockParent() == getStation();
	}

	public DockStation getStation()
	{
		return area.getStation();
	}

	public void setController(DockController controller)
	{
		this.controller = controller;
	}

	public void setMode(LocationMode mode)
	{
		// The area needs nothing from its mode.
	}

	public void addModeAreaListener(ModeAreaListener listener)
	{
		// The area reports no moves of its own; the mode manager reads positions through
		// getLocation whenever it needs them.
	}

	public void removeModeAreaListener(ModeAreaListener listener)
	{
		// See addModeAreaListener.
	}
}
