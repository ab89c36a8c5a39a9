package com.calvovia.mmes.prefs.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener to handle the background image file name. 
 */
class BackgroundImageListener implements ActionListener 
{
	final MainWindowPanel p;

	/**
	 * Constructor to store the MainWindowPanel
	 * to access it from inside the ActionListener.
	 */
	BackgroundImageListener (MainWindowPanel p)
	{
		this.p = p;
	}

	/**
	 * Puts the chosen file's path into the background image field. 
	 */
	public void actionPerformed (ActionEvent e) 
	{ 
		// Reads the chooser through the panel, so p.fileChooser must be set and hold a selected
		// file when this fires.
		p.backgroundImagePathField.setText(p.fileChooser.getSelectedFile().toString());
	}
}
