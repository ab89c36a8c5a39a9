/*
 * Handles document and action events for MqttPropertiesPanel, and all four callbacks do the same
 * thing. Once the panel's populated flag is set, each event marks the panel as user-edited and
 * calls the presenter's init(). Before that, events caused by filling the controls are ignored.
 */
package com.calvovia.mmes.messageheader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FieldChangeListener implements ActionListener, DocumentListener
{
	final MqttPropertiesPanel panel;
	FieldChangeListener(MqttPropertiesPanel panel)
	{
		this.panel = panel;
	}
	
	public void insertUpdate(DocumentEvent e) 
	{
		if (this.panel.populated)
		{
			this.panel.userEdited = true;
			this.panel.presenter.init();
		}
	}

	public void removeUpdate(DocumentEvent e) 
	{
		if (this.panel.populated)
		{		
			this.panel.userEdited = true;
			this.panel.presenter.init();
		}
	}

	public void changedUpdate(DocumentEvent e) 
	{
		if (this.panel.populated)
		{
			this.panel.userEdited = true;	
			this.panel.presenter.init();
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		if (this.panel.populated)
		{		
			this.panel.userEdited = true;
			this.panel.presenter.init();
		}
	}
}
