/*
 * Builds a right-aligned row of Save, Cancel and Test buttons, all the same size. Their width
 * comes from the widest localized label. Each button reports to the owner dialog, which is cast to
 * ActionListener, so a dialog not implementing it makes construction throw ClassCastException.
 */
package com.calvovia.mmes.connection.ui;

import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.util.TextWidthCalculator;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ButtonPanel extends JPanel 
{
	public ButtonPanel(JDialog theOwner, JPanel theParent, ResourceBundle theBundle, KeyListener theKeyListener)
	{
		super();
		
	    // Each label is measured with a fresh JButton, so the width reflects button font metrics.
	    int saveLen   = TextWidthCalculator.measureWidth(theBundle.getString("button.save"), new JButton());
	    int cancelLen = TextWidthCalculator.measureWidth(theBundle.getString("button.cancel"), new JButton());
	    int testLen   = TextWidthCalculator.measureWidth(theBundle.getString("button.test"), new JButton());
	    
	    int maxLen = saveLen;
	    if (cancelLen > maxLen)
	    {
	    	maxLen = cancelLen;
	    }
	    if (testLen > maxLen)
	    {
	    	maxLen = testLen;
	    }
	    // Adds 55 pixels to the widest label, then enforces a 90-pixel minimum. For example, a
	    // 30-pixel label gives 85, raised to 90, while a 60-pixel label gives 115.
	    maxLen = maxLen + 55;

        if (maxLen < 90)
        {
        	maxLen = 90;
        }
        Dimension buttonSize = new Dimension(maxLen, 25);
		
	    // alignX("right") pushes the button row to the right edge of this panel.
	    LC lc = new LC().alignX("right");
	    AC ac = new AC();
	    AC ar = new AC();
	    setLayout(new MigLayout(lc, ac, ar));
	    
	    JButton btnOK = new IconButton(theBundle.getString("button.save"), (ActionListener) theOwner, "images/16/media-floppy-3.5-2.png", buttonSize, true, "SaveFile");
	    add(btnOK);
	    JButton btnCancel = new IconButton(theBundle.getString("button.cancel"), (ActionListener) theOwner, "images/16/dialog-disable.png", buttonSize, true, "Cancel");
	    add(btnCancel);
	    JButton btnTest = new IconButton(theBundle.getString("button.test"), (ActionListener) theOwner, "images/16/lighting.png", buttonSize, true, "Test");
	    add(btnTest);
	    
	    // The shared key listener is attached to each button so key presses are handled while a
	    // button has focus.
	    btnOK.addKeyListener(theKeyListener);
	    btnCancel.addKeyListener(theKeyListener);
	    btnTest.addKeyListener(theKeyListener);
	}
}
