package com.calvovia.mmes.publish;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Inserts the chosen token (the item's action command, e.g. ${Date}) into the message area at the
 * caret, replacing any selection. The publish tasks replace the tokens when they send.
 */
class InsertTopicAction extends AbstractAction
{
	final PublishServerWindow owner;

	InsertTopicAction(PublishServerWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.messageArea.replaceSelection(evt.getActionCommand());
	}
}
