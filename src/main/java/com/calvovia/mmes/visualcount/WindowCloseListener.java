/*
 * Makes the window's close button save the frame's size and location and then stop and dispose it,
 * the same as the File menu's Close.
 */
package com.calvovia.mmes.visualcount;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter
{
	final VisualMessageCountFrame owner;
	
	WindowCloseListener(VisualMessageCountFrame owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void windowClosing(WindowEvent we)
	{
		// Saves the size and location first, because `close` disposes the frame.
		owner.saveWindowState();
		owner.close();
	}
}
