/*
 * Selects one contiguous span from the first to the last saved row index. Both ends shift by one
 * when the new-message-at-top preference is set. With no saved rows, it selects row 0.
 */
package com.calvovia.mmes;

class RestoreSelectionTask implements Runnable
{
    final MessagePanel owner;

	RestoreSelectionTask(MessagePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {    	
        int min = 0, max = 0;
        if (owner.savedRows != null && owner.savedRows.length > 0) {
            min = owner.savedRows[0];
            if (owner.savedRows.length == 1) {
                max = owner.savedRows[0];
            } else {
                max = owner.savedRows[owner.savedRows.length - 1];
            }
            // For example, saved rows {4, 7} select rows 4 through 7, with 5 and 6 included, or
            // rows 5 through 8 when the preference is set.
            if (owner.prefs.isNewMessageAtTop()) {
                min += 1;
                max += 1;
            }
        }
        owner.table.setRowSelectionInterval(min, max);
    }
}
