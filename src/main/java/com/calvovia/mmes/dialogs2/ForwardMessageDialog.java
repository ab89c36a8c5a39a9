/*
 * Builds a non-modal dialog that asks for a destination topic name and, after a Yes/No
 * confirmation, hands control to a listener supplied by the caller. The constructor lays out a
 * titled topic panel and an OK/Cancel column with GridBagLayout, mirrored for right-to-left
 * locales. It then disables the owner frame, so the dialog behaves as if modal. Key, window and
 * button events from the helper classes all lead to confirmForward or close. confirmForward opens
 * a ConfirmDialog whose ForwardDialogSendAction reads the answer and fires the listener, so
 * setListener should be called before the user confirms.
 */
package com.calvovia.mmes.dialogs2;

import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker2.BrokerProfile;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ForwardMessageDialog extends JDialog implements ActionListener
{
	private JLabel							topicLabel;
	/**
	 * The field and both buttons are package-private so ForwardDialogKeyListener can compare event
	 * sources with them.
	 */
	JTextField 								topicField;
	JButton 								okButton;
	JButton 								cancelButton;
	private ResourceBundle 					resourceBundle		= null;
	private JFrame							parentFrame			= null;
	private BrokerProfile					profile				= null;
	/**
	 * Replaced on each confirmForward call; ForwardDialogSendAction reads the Yes/No result from
	 * whichever instance is stored here.
	 */
	ConfirmDialog							confirmDialog;
	/**
	 * Notified after a confirmed forward; it may stay null.
	 */
	ActionListener							listener;

	public ForwardMessageDialog(ResourceBundle aResourceBundle, JFrame aFrame, String parentName) 
	{
		// Created non-modal; the owner frame is disabled at the end of the constructor to block
		// input to it instead.
		super(aFrame, parentName, false);
		this.resourceBundle = aResourceBundle;
		this.parentFrame = aFrame;
		// With no title from the caller, the localized default title is used.
		if (parentName == null)
		{
			this.setTitle(resourceBundle.getString("dialog.forwardqtitle"));
		}
	
		AppSettings pl = new AppSettings(MMES.class);
		
		int x;
				
		// The height is 310 when the settings ask for extra height, otherwise 280; the width is
		// always 420.
		if (pl.needsExtraHeight() == true)
		{
			x = 310;
		}
		else
		{
			x = 280;
		}
		setSize(420, x);
		
		GridBagConstraints gc = new GridBagConstraints();

		this.getContentPane().setLayout(new GridBagLayout());

		// Both buttons share one size: the wider label width plus 55, with a minimum of 90. For
		// example, widths 20 and 38 give 93, while 20 and 30 give 85, which is raised to 90.
		int okwidth = TextWidthCalculator.getTextWidth(resourceBundle.getString("button.ok"), new JButton());
	    int cancelwidth = TextWidthCalculator.getTextWidth(resourceBundle.getString("button.cancel"), new JButton());
		if (cancelwidth > okwidth)
		{
			okwidth = cancelwidth;
		}
	    okwidth += 55;
		if (okwidth < 90)
		{
			okwidth = 90;
		}
		Dimension dim = new Dimension(okwidth, 25);
		
		// Labels sit at the leading edge: west for left-to-right locales, east otherwise.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			gc.anchor = GridBagConstraints.WEST;
		}
		else
		{
			gc.anchor = GridBagConstraints.EAST;
		}
		// One constraints object is reused for every add. Each add sets the grid cell and span,
		// but insets, anchor and fill carry over until they are changed.
		gc.weightx	= 0.0;
		gc.weighty	= 0.0;
		gc.fill 	= GridBagConstraints.NONE;

		JPanel topic_panel = new JPanel(new GridBagLayout());
		topic_panel.setBorder(BorderFactory.createTitledBorder(" " + resourceBundle.getString("dialog.destinationtopicname") + " "));
		gc.insets = new Insets(5, 10, 0, 10);
		topicLabel = new JLabel(resourceBundle.getString("dialog.topicname") + ": ");
		this.addToPanel(topic_panel, topicLabel, gc, 0, 0, 1, 1);
		gc.insets = new Insets(2, 10, 5, 10);
		// The 60 columns set the preferred width. Enter in this field raises an action event that
		// actionPerformed ignores, so the key listener handles Enter here.
		topicField = new JTextField("", 60);
		topicField.addActionListener(this);
		this.addToPanel(topic_panel, topicField, gc, 0, 1, 2, 1);
		gc.insets = new Insets(10, 10, 0, 10);
		this.addToContentPane(topic_panel, gc, 0, 0, 4, 3);

		JPanel button_panel = new JPanel(new GridBagLayout());
		
		gc.insets = new Insets(0, 0, 0, 0);
		okButton = new IconButton(resourceBundle.getString("button.ok"), this, "images/16/dialog-apply.png", dim, true, "Ok");
		this.addToPanel(button_panel, okButton, gc, 0, 0, 1, 1);

		gc.insets = new Insets(5, 0, 0, 0);
		cancelButton = new IconButton(resourceBundle.getString("button.cancel"), this, "images/16/dialog-disable.png", dim, true, "Cancel");
		this.addToPanel(button_panel, cancelButton, gc, 0, 1, 1, 1);

		gc.insets = new Insets(30, 10, 0, 10);
		// The button column anchors to the trailing edge, opposite to the labels.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			gc.anchor = GridBagConstraints.EAST;
		} 
		else 
		{
			gc.anchor = GridBagConstraints.WEST;
		} 
		this.addToContentPane(button_panel, gc, 3, 4, 1, 2);
		
		// Key events go to the focused component, so one shared listener is attached to the dialog
		// and to each control.
		ForwardDialogKeyListener keyListener = new ForwardDialogKeyListener(this);
		this.addKeyListener(keyListener);
		topicField.addKeyListener(keyListener);
		this.okButton.addKeyListener(keyListener);
		this.cancelButton.addKeyListener(keyListener);
		
		this.addWindowListener(new ForwardDialogWindowListener(this));

	    if (this.parentFrame != null)
	    {
	        this.setLocationRelativeTo(this.parentFrame);							
	    }
	    this.setResizable(false);
	    
	    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	    // Every exit path must go through close() to re-enable the owner.
	    this.getOwner().setEnabled(false);
	    this.pack();
	}

	public String getTopicName()
	{
		// Returns the text as typed, untrimmed; it may be empty.
		return topicField.getText();
	}

	public void setTopicName(String aTopicName)
	{
		topicField.setText(aTopicName);
	}

	public void setProfile(BrokerProfile profile) 
	{
		this.profile = profile;
	}
	
	public void setListener(ActionListener listener)
	{
		this.listener = listener;
	}

	private void addToContentPane(Component c, GridBagConstraints gc, int x, int y, int w, int h) 
	{
		gc.gridx = x;
		gc.gridy = y;
		gc.gridwidth = w;
		gc.gridheight = h;
		this.getContentPane().add(c, gc);
	}

	private void addToPanel(JPanel panel, Component c, GridBagConstraints gc, int x, int y, int w, int h) 
	{
		gc.gridx = x;
		gc.gridy = y;
		gc.gridwidth = w;
		gc.gridheight = h;
		panel.add(c, gc);
	}

	@Override
    public void actionPerformed(ActionEvent evt) 
	{

        Object src = evt.getSource();
       
        // Only OK and Cancel are handled here; other sources fall through and do nothing.
        if (src == okButton)
        {
        	confirmForward();
			return;
        }
        else if (src == cancelButton)
        {
        	close();
        	return;
        }

	}
	
	final void confirmForward()
	{
		confirmDialog = new ConfirmDialog(this, 
			resourceBundle.getString("popup.confirmforwardtopic"), 
			resourceBundle.getString("popup.forward"), 
			JOptionPane.YES_NO_OPTION, 
			new ForwardDialogSendAction(this));
	}
	
	/**
	 * Re-enables the owner, then hides the dialog without disposing it, so the field keeps its
	 * text.
	 */
	final void close()
	{
		this.getOwner().setEnabled(true);
		this.setVisible(false);			    	
	}
}
