/*
 * Swing action that only carries a title; performing it does nothing, and the frame reference is
 * simply kept.
 */
package com.calvovia.mmes;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PlaceholderAction extends AbstractAction {
	
	final MainWindow frame;
	
	PlaceholderAction(MainWindow frame, String title) {
		super(title);
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
