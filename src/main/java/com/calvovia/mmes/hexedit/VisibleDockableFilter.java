package com.calvovia.mmes.hexedit;

import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.util.Filter;

/**
 * A {@link Filter} selecting all visible {@link CDockable} which are of the same CWorkingArea as this
 * dialog.
 */
class VisibleDockableFilter implements Filter
{
	final HexEditDialog dialog;
	
	VisibleDockableFilter(HexEditDialog theDialog)
	{
		dialog = theDialog;
	}

	public boolean accepts( CDockable dockable ) 
    {
        // Identity comparison: hidden dockables and those of any other working area are rejected.
        return dockable.isVisible() && dockable.getWorkingArea() == dialog.workingArea;
    }

    @Override
	public boolean includes( Object dockable )
    {
        // Items that are not CDockable throw ClassCastException here.
        return accepts( (CDockable)dockable );
    }
}
