/*
 * Focus-history filter that accepts only visible dockables inside the import dialog's working
 * area; it picks the stack where a new dockable is placed.
 */
package com.calvovia.mmes.dialogs2;

import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.util.Filter;

class ImportFileVisibleFilter implements Filter {
	final ImportFileDialog importDialog;

	ImportFileVisibleFilter(ImportFileDialog dialog) {
		this.importDialog = dialog;
	}

	public boolean isInWorkingArea(CDockable dockable) {
		return dockable.isVisible() && dockable.getWorkingArea() == this.importDialog.workingArea;
	}

	@Override
	public boolean includes(Object object) {
		// Each entry is cast to CDockable, so an entry of any other type would throw
		// ClassCastException.
		return isInWorkingArea((CDockable) object);
	}
}
