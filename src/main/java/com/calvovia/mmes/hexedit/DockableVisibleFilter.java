/*
 * Accepts only visible dockables lying in the dialog's working area, letting the dialog pick its
 * most recently focused tab from the docking focus history.
 */
package com.calvovia.mmes.hexedit;

import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.util.Filter;

class DockableVisibleFilter implements Filter 
{
	final XmlEditorDialog dialog;

	DockableVisibleFilter(XmlEditorDialog dialog) 
    {
	    this.dialog = dialog;
    }
	
	public boolean accepts(CDockable dockable) 
    {
	    return dockable.isVisible() && dockable.getWorkingArea() == dialog.workingArea;
    }
	
	@Override
	public boolean includes(Object object) 
    {
	    return accepts( (CDockable)object );
    }
}
