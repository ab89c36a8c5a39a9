/*
 * Builds a Swing form that shows one MessageRecord's header values and turns the form back into a
 * new MessageRecord. The constructor lays out the labels and fields with MigLayout. setHeader
 * copies a record into the fields and then sets loaded. getHeader reads the fields into a fresh
 * record that uses the profile's time zone id. The mutable, retained and quality-of-service combo
 * boxes share a HeaderChangeListener, so once the panel is loaded, picking a value marks it
 * changed and calls init on the dialog; every text field is read-only.
 */
package com.calvovia.mmes.messageheader;

import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.dialogs.BaseDialog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.model.MessageRecord;
import com.calvovia.model.LabeledCount;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class MessageHeaderPanel extends JPanel implements ActionListener
{
	/**
	 * Dialog whose init is called through HeaderChangeListener after a loaded header is edited; it
	 * is package-visible so that listener can reach it.
	 */
	BaseDialog listener;
	
	// form data
	private BrokerProfile profile; 
			
	/**
	 * Status line that PatternVerifier clears or fills with its error text.
	 */
	JLabel errorLabel;

	// Message Header
	private JTextField dataLengthField;
	private JTextField messageIdField;
	/**
	 * The item index equals the quality-of-service level, 0 to 2, so setHeader and getHeader use
	 * the index directly.
	 */
	private JComboBox qosComboBox;
	private JTextField duplicateField;
	private JComboBox  mutableComboBox;
	private JComboBox  retainedComboBox;
	private JTextField receivedDateField;
	private JTextField receivedTimeField;
	private JTextField topicStringField;
	
	/**
	 * Record last given to setHeader; getHeader does not return it but builds a new one from the
	 * fields.
	 */
	private MessageRecord header;
	
	// miscellaneous
	private boolean showLabels = true;
	/**
	 * Set by HeaderChangeListener after loading; nothing in this class clears it.
	 */
	boolean changed = false;
	/**
	 * Read by HeaderChangeListener and stays true once the first setHeader finishes.
	 */
	boolean loaded = false;
	private ResourceBundle bundle;
	
	/** Constructor
	 */
	public MessageHeaderPanel(boolean showLabels, 
							  BrokerProfile profile,							  
							  ResourceBundle bundle,
							  BaseDialog listener) 
	{
		this.showLabels = showLabels;
		this.profile = profile;
		this.bundle = bundle;
		this.listener = listener;
		
		// initComponents reads showLabels and bundle, so both must be assigned before this call.
		initComponents();
	}
	
	/** Initialize the dialog components
	 */
	private void initComponents() 					
	{
		// Replaced by the MigLayout set below before any component is added.
		setLayout(new BorderLayout());

		errorLabel = new JLabel(" ");
		errorLabel.setForeground(Color.black);
		errorLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		
		Dimension dim = new Dimension();
		// Shared size for the mutable and retained boxes; the quality-of-service box gets a wider
		// 110 by 25.
		dim.setSize(60, 25);
		
		LC rootLC = new LC();
		AC rootColumns = new AC();						
		AC rootRows = new AC();						

		setLayout(new MigLayout(rootLC, rootColumns, rootRows));
		// Every label text comes from bundle, and ResourceBundle.getString throws
		// MissingResourceException for a key it lacks.
		setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("lbl.messageheadervalues") + " "));

		// One listener instance serves all three combo boxes.
		HeaderChangeListener changeListener = new HeaderChangeListener(this);
	
		/* Data Length */
		JLabel dlabel = new JLabel(bundle.getString("tp.datalength") + ":");
		// With showLabels false, the data length, duplicate, message id, received date, received
		// time and topic rows are built but never added, so only the mutable, quality-of-service
		// and retained rows show; setHeader still fills the hidden fields and getHeader still
		// reads them.
		if (showLabels)
			add(dlabel);
		dataLengthField = new JTextField("",7);
		dataLengthField.setEditable(false);
		// Numbers line up on the trailing edge: right in left-to-right locales, left otherwise.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			dataLengthField.setHorizontalAlignment(JTextField.RIGHT);
		else
			dataLengthField.setHorizontalAlignment(JTextField.LEFT);
		// The "wrap" constraint ends the MigLayout row after each field, giving one label and
		// field pair per row.
		if (showLabels)
			add(dataLengthField, "wrap");
	
		/* Duplicate */
		JLabel duplicateLabel = new JLabel(bundle.getString("cb.duplicate") + ":");
		if (showLabels)
			add(duplicateLabel);
		// Starts with the localised false text; getHeader compares this text with the localised
		// true text to rebuild the duplicate flag.
		duplicateField = new JTextField(bundle.getString("dialog.false"),7);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			duplicateField.setHorizontalAlignment(JTextField.LEFT);
		else
			duplicateField.setHorizontalAlignment(JTextField.RIGHT);
		duplicateField.setEditable(false);
		if (showLabels)
			add(duplicateField, "wrap");

		/* Message Id */
		JLabel mlabel = new JLabel(bundle.getString("pane.messageid") + ":");
		if (showLabels)
			add(mlabel);
		messageIdField = new JTextField("",7);
		messageIdField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			messageIdField.setHorizontalAlignment(JTextField.RIGHT);
		else
			messageIdField.setHorizontalAlignment(JTextField.LEFT);
		if (showLabels)
			add(messageIdField, "wrap");

		/* Mutable */			
		JLabel mulabel = new JLabel(bundle.getString("lbl.mutable") + ":");
		add(mulabel);
		// Item 0 is true and item 1 is false; setHeader and getHeader both rely on this order.
		mutableComboBox = new QosComboBox(new String[]{bundle.getString("dialog.true"), 
		                                               bundle.getString("dialog.false")}, 
		                                  		       this, 
		                                  		       1, dim);
		// Each selection fires an action event, which HeaderChangeListener ignores until loaded is
		// true.
		mutableComboBox.addActionListener(changeListener);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			((JLabel)mutableComboBox.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
		else
			((JLabel)mutableComboBox.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
		add(mutableComboBox, "wrap");
		
		/* Quality of Service */
        JLabel qoslabel = new JLabel(bundle.getString("cb.qualityofservice") + ":");
        add(qoslabel);
		// In left-to-right locales the level number follows the text, e.g. "(0)" after the
		// at-most-once label; otherwise it leads. Either way the stored counts are 0, 1 and 2 in
		// array order.
		LabeledCount[] items = new LabeledCount[3];
		int i=0;
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			items[i++] = new LabeledCount(bundle.getString("qos.atmostonce") + " (0)", 0);
			items[i++] = new LabeledCount(bundle.getString("qos.atleastonce") + " (1)", 1);
			items[i++] = new LabeledCount(bundle.getString("qos.exactlyonce") + " (2)", 2);
		}
		else
		{
			items[i++] = new LabeledCount("(0) " + bundle.getString("qos.atmostonce"), 0);
			items[i++] = new LabeledCount("(1) " + bundle.getString("qos.atleastonce"), 1);
			items[i++] = new LabeledCount("(2) " + bundle.getString("qos.exactlyonce"), 2);
		}
		qosComboBox = new QosComboBox(items, this, 1, new Dimension(110, 25));
		qosComboBox.addActionListener(changeListener);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			((JLabel)qosComboBox.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
		else
			((JLabel)qosComboBox.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
		add(qosComboBox, "wrap");
		
		/* Retained */
		JLabel retlabel = new JLabel(bundle.getString("cb.retained") + ":");
		add(retlabel);
		// Same true-then-false order as the mutable box.
		retainedComboBox = new QosComboBox(new String[]{bundle.getString("dialog.true"), 
		                                                bundle.getString("dialog.false")}, 
		                                    		    this, 
		                                    		    1, dim);
		retainedComboBox.addActionListener(changeListener);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			((JLabel)retainedComboBox.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
		else
			((JLabel)retainedComboBox.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
		add(retainedComboBox, "wrap");
		
		/* Received Date */
		JLabel rdlabel = new JLabel(bundle.getString("pane.receiveddate") + ":");
		if (showLabels)
			add(rdlabel);
		
		receivedDateField = new JTextField("",10);
		receivedDateField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			receivedDateField.setHorizontalAlignment(JTextField.LEFT);
		else
			receivedDateField.setHorizontalAlignment(JTextField.RIGHT);
		if (showLabels)
			add(receivedDateField, "wrap");

		/* Received Time */
		JLabel rtlabel = new JLabel(bundle.getString("pane.receivedtime") + ":");
		if (showLabels)
			add(rtlabel);

		receivedTimeField = new JTextField("",10);
		receivedTimeField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			receivedTimeField.setHorizontalAlignment(JTextField.LEFT);
		else
			receivedTimeField.setHorizontalAlignment(JTextField.RIGHT);
		if (showLabels)
			add(receivedTimeField, "wrap");

		/* Topic String */
		JLabel tslabel = new JLabel(bundle.getString("dialog.topicstring") + ":");
		if (showLabels)
			add(tslabel);

		// Forty-five columns wide and spanning 4 cells, so a long topic is not squeezed into one
		// column.
		topicStringField = new JTextField("",45);
		topicStringField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			topicStringField.setHorizontalAlignment(JTextField.LEFT);
		else
			topicStringField.setHorizontalAlignment(JTextField.RIGHT);
		if (showLabels)
			add(topicStringField, "span 4, wrap");

		// set orientation
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		else
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	}
	
	/** Set the message header object 
	 */
	public void setHeader(MessageRecord header)	
	{
		// The qos level is used as the combo index, so a level outside 0 to 2 makes
		// setSelectedIndex throw IllegalArgumentException; the duplicate flag is shown as the
		// localised true or false text.
		this.header = header;
		
		dataLengthField.setText(header.getPayloadLength() + "");
		messageIdField.setText(header.getMessageId() + "");
		qosComboBox.setSelectedIndex(header.getQos());
		if (header.isDuplicate()) {
			duplicateField.setText(bundle.getString("dialog.true"));
		} else {
			duplicateField.setText(bundle.getString("dialog.false"));
		}
		mutableComboBox.setSelectedIndex((header.isMutable() ? 0 : 1));
		retainedComboBox.setSelectedIndex((header.isRetained() ? 0 : 1));		
		receivedDateField.setText(header.getDate());
		receivedTimeField.setText(header.getTime());
		topicStringField.setText(header.getTopic());
		
		// Set last so that the action events fired by the setSelectedIndex calls above do not mark
		// the panel changed.
		loaded = true;
	}

	/** Get the message header object
	 */
	public MessageRecord getHeader() 
	{
		// Builds a new record on each call; the data length is not copied back.
		MessageRecord h = new MessageRecord(profile.timeZoneId);
		h.setMessageId(TextUtils.parseInt(messageIdField.getText().trim(), 0));
		h.setQos(qosComboBox.getSelectedIndex());
		// Matches only the exact localised true text that setHeader writes, so any other text
		// gives false.
		if (bundle.getString("dialog.true").equals(duplicateField.getText())) {
			h.setDuplicate(true);
		} else {
			h.setDuplicate(false);
		}
		// Index 0 is the true item in both boxes.
		h.setMutable(mutableComboBox.getSelectedIndex() == 0);
		h.setRetained(retainedComboBox.getSelectedIndex() == 0);
		h.setDate(receivedDateField.getText().trim());
		h.setTime(receivedTimeField.getText().trim());
		h.setTopic(topicStringField.getText().trim());
		return h;
	}

	/**
	 * Empty: changes on the combo boxes are tracked by HeaderChangeListener instead.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{	
	}
	
	/** Validate the entered information
	 */
	public boolean isInputValid() 
	{	
		return true;
	}

}
