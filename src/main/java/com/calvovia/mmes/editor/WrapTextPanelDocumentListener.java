/*
 * Watches a WrapTextPanel's document. Once the panel's dataLoaded flag is true, it sets the
 * panel's modified flag and calls init() on its dialog for each insert, remove or attribute
 * change.
 */
package com.calvovia.mmes.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class WrapTextPanelDocumentListener implements DocumentListener
{
	final WrapTextPanel panel;
	
	//---------------------------------------------------------------------
	WrapTextPanelDocumentListener(WrapTextPanel panel)
	{
        this.panel = panel;
	}
	
	//---------------------------------------------------------------------
	@Override
	public void insertUpdate(DocumentEvent e)
    {
	    // Skips events fired before loading finishes, such as those from setText inside the first
	    // setByteData.
	    if (this.panel.dataLoaded)
	    {
	        this.panel.modified = true;
	        this.panel.callback.init();
	    }
    } //-- insertUpdate
	
    //---------------------------------------------------------------------
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        if (this.panel.dataLoaded)
        {
            this.panel.modified = true;
            this.panel.callback.init();
        }
    } //-- removeUpdate
	
    //---------------------------------------------------------------------
    @Override
    public void changedUpdate(DocumentEvent e)
    {
        // Attribute changes are treated like text edits.
        if (this.panel.dataLoaded)
        {
            this.panel.modified = true;
            this.panel.callback.init();
        }
    } //-- changedUpdate
} //-- end of class
