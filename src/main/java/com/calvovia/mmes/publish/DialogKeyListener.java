package com.calvovia.mmes.publish;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener of a PublishServerWindow: Escape closes the window; Enter acts on the focused
 * topic field or button.
 */
class DialogKeyListener extends KeyAdapter
{
	final PublishServerWindow owner;

	DialogKeyListener(PublishServerWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void keyTyped(KeyEvent evt)
	{
		Object src = evt.getSource();

		if (evt.getKeyChar() == KeyEvent.VK_ESCAPE)
		{
			owner.closeWindow();
		}
		else if (evt.getKeyChar() == KeyEvent.VK_ENTER)
		{
			if (src == owner.closeButton)
			{
				owner.closeWindow();
			}
			else if ((src == owner.topicField) || (src == owner.selectTopicButton))
			{
				owner.openTopicDialog();
			}
			else if (src == owner.startButton)
			{
				owner.startPublishing();
			}
			else if (src == owner.stopButton)
			{
				owner.stopPublishing();
			}
		}
	}
}
