/*
 * Handles the window's close box: it saves the frame's size and location first, then closeWindow
 * stops any running worker and disposes the frame.
 */
package com.calvovia.mmes.ui.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * @see WindowAdapter
 *
 */
class WindowCloseListener extends WindowAdapter {

	final MovingAverageFrame owner;

	/**
	 * 
	 * @param frame
	 */
	WindowCloseListener(MovingAverageFrame frame) {
		this.owner = frame;
	}

	/**
	 * @see WindowAdapter#windowClosing(WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		this.owner.saveWindowState();
		this.owner.closeWindow();
	}
}
