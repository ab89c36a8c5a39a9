/*
 * Runnable that fires a whole-table data-changed event on the panel's table model.
 */
package com.calvovia.mmes;

class RefreshTableTask implements Runnable
{
    final MessagePanel owner;

	RefreshTableTask(MessagePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
    	owner.tableModel.fireTableDataChanged();
    }
}
