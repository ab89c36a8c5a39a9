package com.calvovia.mmes;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetSelectionAction extends AbstractAction
{
    final MessagePanel owner;

	ResetSelectionAction(MessagePanel owner)
    {
    	super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
    	// Restores the saved selection colours and row-only selection, and drops the find dialog.
    	owner.table.setSelectionBackground(owner.selectionBackground);
    	owner.table.setSelectionForeground(owner.selectionForeground);
    	owner.table.setColumnSelectionAllowed(false);
    	owner.table.setRowSelectionAllowed(true);
        owner.findDialog = null;
    }
}
