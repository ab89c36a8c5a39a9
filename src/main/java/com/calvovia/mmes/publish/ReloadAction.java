package com.calvovia.mmes.publish;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Takes the broker and topic chosen in the topic dialog into the PublishServerWindow.
 */
class ReloadAction extends AbstractAction
{
	final PublishServerWindow owner;

	ReloadAction(PublishServerWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.connection = owner.topicDialog.getSelectedBroker();
		owner.topic = owner.topicDialog.getSelectedEntry();
		owner.topicField.setText(owner.topic.getName() + " @ " + owner.connection.name);
		owner.topicDialog = null;
		owner.enableControls();
	}
}
