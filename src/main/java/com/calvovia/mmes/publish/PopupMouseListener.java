package com.calvovia.mmes.publish;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the edit/token popup menu on a right click in the message area while it is enabled.
 */
class PopupMouseListener extends MouseAdapter
{
	final PublishServerWindow owner;

	PopupMouseListener(PublishServerWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent evt)
	{
		if (((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) && owner.messageArea.isEnabled())
		{
			owner.popupMenu.show((Component) evt.getSource(), evt.getX(), evt.getY());
		}
	}
}
