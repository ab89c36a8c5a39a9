package com.calvovia.mmes.brokerdialog;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for the topic column. Its alignment is set by alignTableCells.
 */
class AlignedCellRenderer extends DefaultTableCellRenderer 
{
	final TopicsDialog dialog;
	
	/**
	 * Construct a cell renderer for the topic table of the specified dialog.
	 */
	AlignedCellRenderer(TopicsDialog _dialog) 
	{
		dialog = _dialog;
	}
	
	@Override
	public void setValue(Object _value)
	{
	    // Delegates unchanged, so cells render as the default renderer does.
	    super.setValue(_value);
	}
}
