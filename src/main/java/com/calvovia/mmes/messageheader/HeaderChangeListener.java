/*
 * Reacts to text edits and combo box selections on a MessageHeaderPanel: once the panel is loaded,
 * each event marks it changed and calls init on its dialog listener.
 */
package com.calvovia.mmes.messageheader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class HeaderChangeListener implements ActionListener, DocumentListener
{
	final MessageHeaderPanel panel;

	HeaderChangeListener(MessageHeaderPanel panel)	{
		this.panel = panel;
	}

    public void insertUpdate(DocumentEvent e) {
		// Events fired while setHeader is still filling the fields are ignored, because loaded
		// turns true only at its end.
		if (panel.loaded)
		{
	    	panel.changed = true;
			panel.listener.init();
		}
    }
    public void removeUpdate(DocumentEvent e) {
		if (panel.loaded)
		{
	    	panel.changed = true;
			panel.listener.init();
		}
    }
    public void changedUpdate(DocumentEvent e) {
		if (panel.loaded)
		{
	    	panel.changed = true;
			panel.listener.init();
		}
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		if (panel.loaded)
		{
			panel.changed = true;
			panel.listener.init();
		}
	}	
}
