/*
 * Behaves like BuildFrameworkRunner: running it passes the frame a BUILDFRAMEWORK action event,
 * with this task as source.
 */
package com.calvovia.mmes;

class BuildFrameworkTask implements Runnable {
	
	final MainWindow frame;
	final MMES app;
	
	BuildFrameworkTask(MMES app, MainWindow frame) {
		this.app = app;
		this.frame = frame;
	}
	
	@Override
	public void run() {
		frame.actionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED,
			"BUILDFRAMEWORK"));
	}
	
}
