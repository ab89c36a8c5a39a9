/*
 * List model whose size tracks the table model's row count and whose element at index i is the
 * text of i + 1, so index 0 shows "1".
 */
package com.calvovia.mmes;

import javax.swing.AbstractListModel;

class RowNumberListModel extends AbstractListModel
{
    final MessagePanel owner;

	RowNumberListModel(MessagePanel owner)
    {
    	super();
        this.owner = owner;
    }

    @Override
    public int getSize()
    {
        return owner.tableModel.getRowCount();
    }

    @Override
    public Object getElementAt(int index)
    {
        return Integer.toString(index + 1);
    }
}
