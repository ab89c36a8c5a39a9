package com.calvovia.mmes.publish;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing a SubscribeServerFrame stops its worker, saves its bounds and disposes it.
 */
class SubscribeWindowListener extends WindowAdapter
{
	final SubscribeServerFrame owner;

	SubscribeWindowListener(SubscribeServerFrame owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent evt)
	{
		owner.closeWindow();
	}
}
