/*
 * Handles the window's [X] close button by stopping any search, persisting the window's size and
 * location, and then closing the database and disposing the frame.
 */
package com.calvovia.mmes.gui.retained;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class stops the search, saves the window bounds and shuts the window
 * down when the desktop close button [X] is selected with the mouse.
 */
class CloseWindowListener extends WindowAdapter {
	
	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Data declarations                                                     */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	final RetainedMsgsFrame tf;

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Constructors                                                          */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	CloseWindowListener(RetainedMsgsFrame parent) {
		tf = parent;
	}

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Methods                                                               */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	@Override
	public void windowClosing(WindowEvent e) {
		// cancelWorker runs first because it sets the cancelled flag and clears worker, so
		// shutdown finds no running search to cancel or interrupt a second time.
		tf.cancelWorker();
		// Bounds are saved before shutdown hides and disposes the frame, so the size and location
		// read are those of the shown window.
		tf.saveWindowBounds();
	    tf.shutdown();
	}
}
