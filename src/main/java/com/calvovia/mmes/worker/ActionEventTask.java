package com.calvovia.mmes.worker;

import java.awt.event.ActionListener;

/**
 * A task thread that reports its end to one ActionListener (the duplicate and forward message
 * tasks).
 */
public interface ActionEventTask
{
	public void addActionListener(ActionListener listener);

	public void start();
}
