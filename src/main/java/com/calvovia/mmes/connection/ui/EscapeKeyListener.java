package com.calvovia.mmes.connection.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener given to each broker icon button, holding the icon panel it was made for.
 */
class EscapeKeyListener extends KeyAdapter
{
	final BrokerIconPanel panel;
	
	EscapeKeyListener(BrokerIconPanel theBrokerIconPanel)
	{
		super();
		
		this.panel = theBrokerIconPanel;
	}
	
	@Override
	public void keyTyped(KeyEvent e)
	{
		char ch = e.getKeyChar();
		if ( ch == KeyEvent.VK_ESCAPE )
		{
		}		
	}
}
