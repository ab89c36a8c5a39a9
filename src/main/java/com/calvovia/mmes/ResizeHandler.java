/*
 * Component listener that rebuilds the frame's broker dock on every resize of the component it is
 * attached to.
 */
package com.calvovia.mmes;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeHandler extends ComponentAdapter {
	
	final MainWindow frame;
	
	ResizeHandler(MainWindow frame) {
		this.frame = frame;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		frame.rebuildBrokerDock();
	}

}
