package com.calvovia.mmes.publish;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing a PublishServerWindow stops its tasks, saves its bounds and disposes it.
 */
class WindowCloseListener extends WindowAdapter
{
	final PublishServerWindow owner;

	WindowCloseListener(PublishServerWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent evt)
	{
		// closeWindow also saves the window bounds.
		owner.closeWindow();
	}
}
