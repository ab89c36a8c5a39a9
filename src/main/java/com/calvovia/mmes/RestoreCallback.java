package com.calvovia.mmes;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Called when a restore task has published the backup to the topic: drops the panel's reference
 * to it. The restored messages reach the table through the panel's own subscription.
 */
class RestoreCallback extends AbstractAction
{
	final MessagePanel owner;

	RestoreCallback(MessagePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.restoreTask = null;
	}
}
