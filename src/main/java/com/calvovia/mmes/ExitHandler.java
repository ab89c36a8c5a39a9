/*
 * Window listener that, on closing, closes every open topic, saves the window state and then shuts
 * the frame down, in that order.
 */
package com.calvovia.mmes;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitHandler extends WindowAdapter {
	
	final MainWindow frame;
	
	ExitHandler(MainWindow frame) {
		this.frame = frame;
	}
	
	@Override
	public void windowClosing(WindowEvent event) {
		frame.closeAllTopics();
		frame.saveWindowState();
		frame.shutdown();
	}

}
