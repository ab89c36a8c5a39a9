/*
 * Filter for the dialog's focus-history lookup: it accepts only visible dockables in the owner
 * dialog's working area, and includes casts each item to CDockable before checking it.
 */
package com.calvovia.mmes.dialogs2;

import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.util.Filter;

/**
 * This class implements a CDockable filter.
 */
class DockableFilter implements Filter
{
   final InsertMessageDialog owner;
   
   DockableFilter(InsertMessageDialog owner)
   {
      this.owner = owner;
   }
   
	public boolean accepts( CDockable element ){
		// The working area is compared by identity against the owner's workingArea field, so
		// dockables placed elsewhere are never chosen.
		return element.isVisible() && element.getWorkingArea() == owner.workingArea;
	}
	
	public boolean includes( Object item ){
		return accepts( (CDockable)item );
	}
}
