package com.calvovia.mmes.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * One-second tick of a publish run: shows the messages published in the last second and the
 * elapsed seconds. It stops its timer after the tick that sees the run stopped or the window gone.
 */
class RateTimerListener implements ActionListener
{
	final PublishServerWindow owner;
	private int seconds = 0;

	RateTimerListener(PublishServerWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		seconds++;
		// completedCount holds the count seen at the previous tick.
		int count = owner.messageCount;
		owner.messagesPerSecondField.setText(Integer.toString(count - owner.completedCount));
		owner.completedCount = count;
		owner.elapsedTimeField.setText(Integer.toString(seconds));

		if (owner.stopRequested || !owner.isDisplayable())
		{
			((Timer) evt.getSource()).stop();
		}
	}
}
