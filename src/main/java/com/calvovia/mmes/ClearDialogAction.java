package com.calvovia.mmes;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Called when a duplicate or forward task has finished: drops the panel's reference to it.
 * The copies reach the table through the panel's own subscription.
 */
class ClearDialogAction extends AbstractAction
{
	final MessagePanel owner;

	ClearDialogAction(MessagePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actionThread = null;
	}
}
