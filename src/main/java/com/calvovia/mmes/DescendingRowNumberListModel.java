/*
 * Row-header list model that numbers rows downward from the owner's table row count, used when new
 * messages are shown at the top.
 */
package com.calvovia.mmes;

import javax.swing.AbstractListModel;

class DescendingRowNumberListModel 
    extends AbstractListModel 
{
	final MessagePanel owner;

	DescendingRowNumberListModel(MessagePanel theOwner)
	{
		super();
		owner = theOwner;
	}
	
    @Override
    public int getSize() {
    	return(owner.tableModel.getRowCount());
    }

    @Override
    public Object getElementAt(int index) {
    	// With 5 rows, index 0 shows "5" and index 4 shows "1".
    	return(Integer.toString(owner.tableModel.getRowCount() - index));
    }
}
