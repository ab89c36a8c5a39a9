/*
 * Scrolls the table to row 0 when the new-message-at-top preference is set; otherwise it scrolls
 * to the cell rectangle at index getRowCount(), just below the last row.
 */
package com.calvovia.mmes;

class ScrollToEdgeTask implements Runnable
{
    final MessagePanel owner;

	ScrollToEdgeTask(MessagePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (owner.prefs.isNewMessageAtTop()) {
        	owner.table.scrollRectToVisible(owner.table.getCellRect(0, 0, true));
        } else {
        	owner.table.scrollRectToVisible(owner.table.getCellRect(owner.table.getRowCount(), 0, true));
        }

    }
}
