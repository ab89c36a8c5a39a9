/*
 * Maps an Enter keystroke on the frame's Start or Stop toolbar button to the same frame method
 * that the button's StartCmd or StopCmd action command reaches through
 * RetainedMsgsFrame.actionPerformed.
 */
package com.calvovia.mmes.gui.retained;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This is a simple keyboard listener to call actions based on
 * the key press.
 */
class ActionKeyListener extends KeyAdapter {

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
    ActionKeyListener(RetainedMsgsFrame parent) {
		// The frame supplies both the buttons compared against the event source and the methods to
		// call.
		tf = parent;
	}

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Methods                                                               */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	@Override
	public void keyTyped(KeyEvent evt) {
        // The frame itself also carries this listener, but its events match neither button and
        // fall through. Any key other than Enter on a button is ignored too.
        if (evt.getSource() == tf.startButton) {
			if (evt.getKeyChar() == '\n') {
				tf.openTopicPicker();
			}
        } 
        else if (evt.getSource() == tf.stopButton) {
			if (evt.getKeyChar() == '\n') {
				tf.showRetainedTopics();
			}
        } 
	}
}
