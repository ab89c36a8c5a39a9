/*
 * Runnable that sends the frame a synthetic ACTION_PERFORMED event with command BUILDFRAMEWORK,
 * sourced from itself, so the frame's actionPerformed does the work.
 */
package com.calvovia.mmes;

class BuildFrameworkRunner implements Runnable {
	
	final MainWindow frame;
	final MMES app;
	
	BuildFrameworkRunner(MMES app, MainWindow frame) {
		this.app = app;
		this.frame = frame;
	}
	
	@Override
	public void run() {
		frame.actionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED,
			"BUILDFRAMEWORK"));
	}
	
}
