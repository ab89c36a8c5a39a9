package com.calvovia.mmes.prefs.view;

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

/**
 * The little panel at the bottom of dialogs to encapsulate the Save, Cancel and Default buttons.
 */
public class DialogButtonPanel extends JPanel 
{
	/**
	 * Create the panel.
	 * 
	 * @param owner the JDialog that instantiated this class
	 * @param panel the panel on the dialog that will handle the button push.
	 * @param bundle the resource bundle
	 */
	public DialogButtonPanel (JDialog owner, JPanel panel, ResourceBundle bundle, KeyListener kl)
	{
		// Save and Cancel share one width: the wider label plus 55, at least 90. Labels of 60 and
		// 48 pixels give 115.
		int w1 = TextWidthCalculator.getTextWidth(bundle.getString("button.save"), new JButton());
		int w2 = TextWidthCalculator.getTextWidth(bundle.getString("button.cancel"), new JButton());
		if (w2 > w1)
			w1 = w2;
		w1 = w1 + 55;
		if (w1 < 90)
			w1 = 90;
		Dimension dim = new Dimension(w1, 25);
	
		// Default is sized on its own, with a smaller margin of 35 and also a minimum of 90.
		w2 = TextWidthCalculator.getTextWidth(bundle.getString("button.setdefaults"), new JButton());
		w2 = w2 + 35;
		if (w2 < 90)
			w2 = 90;  
		Dimension defaultsDim = new Dimension(w2, 25);
	
		LC lc = new LC().alignX("right");
		AC ac = new AC();
		AC ac2 = new AC();
		setLayout(new MigLayout(lc, ac, ac2));
		             
		// owner and panel are cast to ActionListener, so both must implement it or construction
		// fails with ClassCastException.
		JButton saveButton = new IconButton(bundle.getString("button.save"), (ActionListener) owner, "images/16/media-floppy-3.5-2.png", dim, true, "SaveFile");
		add(saveButton);
		JButton cancelButton = new IconButton(bundle.getString("button.cancel"), (ActionListener) owner, "images/16/dialog-disable.png", dim, true, "Cancel");
		add(cancelButton);
		IconButton defaultButton = new IconButton(bundle.getString("button.setdefaults"), (ActionListener) panel, defaultsDim, true, "Default");
		add(defaultButton);
		
		saveButton.addKeyListener(kl);
		cancelButton.addKeyListener(kl);
		defaultButton.addKeyListener(kl);
	}
}
