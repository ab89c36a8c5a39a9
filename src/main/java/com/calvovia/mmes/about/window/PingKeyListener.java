/*
 * Turns typed keys on the frame, topic field and buttons into frame actions: Escape closes the
 * window from any of them, and Enter on a button or the topic field runs that control's action.
 * Keys are compared as typed characters against the key-code constants, whose values equal the
 * Escape and newline characters.
 */
package com.calvovia.mmes.about.window;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This class implements the KeyListener for a PingFrame.
 * 
 */
class PingKeyListener extends KeyAdapter
{
	// ----- members -----------------------------------------------------------
	final PingFrame frame;

	PingKeyListener(PingFrame frame) 
	{
	   this.frame = frame; 
	}

	@Override
	public void keyTyped(KeyEvent evt) 
	{
	   if ( evt.getKeyChar() == KeyEvent.VK_ESCAPE )
	   { 
		  frame.closeWindow();
	   } 
	   else if ( (evt.getSource() == frame.closeButton) &&
			     (evt.getKeyChar() == KeyEvent.VK_ENTER) )
	   {       
	      frame.closeWindow();     
	   } 
	   else if ( ( (evt.getSource() == frame.topicField) ||
			       (evt.getSource() == frame.selectButton) ) &&
			     (evt.getKeyChar() == KeyEvent.VK_ENTER) )                                     
	   { 
	      frame.openTopicChooser();                                                  
	   }       
	   else if ( (evt.getSource() == frame.startButton) &&
			      (evt.getKeyChar() == KeyEvent.VK_ENTER) ) 
	   {
	      frame.startPing();  
	   } 
	   else if ( (evt.getSource() == frame.stopButton) &&
			      (evt.getKeyChar() == KeyEvent.VK_ENTER) ) 
	   {
	      frame.stopPing();  
	   } 
	}
}
