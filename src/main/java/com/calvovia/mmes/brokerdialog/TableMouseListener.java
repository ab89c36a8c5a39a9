package com.calvovia.mmes.brokerdialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener on the topic table.
 */
class TableMouseListener extends MouseAdapter 
{
	final TopicsDialog dialog;
	
	/**
	 * Construct a <code>MouseListener</code> for the topic table of the specified dialog.
	 */
	TableMouseListener(TopicsDialog _dialog) 
	{
		dialog = _dialog;
	}
	
	@Override
	public void mouseClicked(MouseEvent _evt)
	{
		// Clicks with a count below two stop here.
		if (_evt.getClickCount() < 2)
		{
			return;
		}		
	}
}
