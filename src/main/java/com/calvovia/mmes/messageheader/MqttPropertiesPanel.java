/*
 * Builds a read-only Swing form that shows the MQTT v5 properties of one message, with one
 * labelled row per property, laid out left-to-right or right-to-left according to the default
 * locale. setProperties copies values from a Paho MqttProperties object into the fields and combo
 * boxes and then sets populated. After that, FieldChangeListener treats further combo selections
 * as user edits and calls the presenter's init(). buildProperties reads chosen controls back into
 * a MessageRecord. The package-visible statusLabel, presenter, populated and userEdited fields are
 * the state that FieldChangeListener and PatternInputVerifier share with this panel.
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
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * Registers itself as the action listener passed to each QosComboBox, but its own actionPerformed
 * does nothing; change tracking is done by the separate FieldChangeListener.
 */
public class MqttPropertiesPanel extends JPanel implements ActionListener 
{
	/**
	 * Receives an init() call from FieldChangeListener for every change seen after the panel is
	 * populated.
	 */
	BaseDialog presenter;
	/**
	 * Supplies the time zone id for each record built by buildProperties.
	 */
	private BrokerProfile config;
    /**
     * PatternInputVerifier resets this label to a single space on every check and writes its hint
     * here when input fails.
     */
    JLabel statusLabel;
    
    private JTextField assignedClientIdField;
    private JTextField contentTypeField;
    private JTextField correlationDataField;
    private JTextField maximumPacketSizeField;
    private JComboBox maximumQosCombo;
	private JTextField messageExpiryField;
	private JComboBox payloadFormatCombo;
	private JTextField receiveMaximumField;
	private JTextField serverKeepAliveField;
	private JTextField serverReferenceField;
	private JTextField sessionExpiryField;
	private JTextField subscriptionIdField;
	private JTextField subscriptionIdsField;
	private JTextField topicAliasField;
	private JTextField topicAliasMaxField;
	private JTextField willDelayField;
	private JComboBox retainAvailableCombo;
	private JComboBox sharedSubscriptionCombo;
	private JComboBox subscriptionIdsAvailableCombo;
	private JComboBox wildcardSubscriptionsCombo;
	private JComboBox noLocalCombo;
	private JComboBox retainAsPublishedCombo;
	
    /**
     * Holds the last object passed to setProperties, which may be null.
     */
    private MqttProperties properties = null;
    
    /**
     * Set to true by FieldChangeListener after population; nothing in this class sets it back to
     * false.
     */
    boolean userEdited = false;
    
    /**
     * Stays false until setProperties finishes with a non-null argument, so selection events fired
     * while the combos are first being filled do not count as user edits.
     */
    boolean populated = false;
    
    private ResourceBundle bundle = null;
    
	/**
	 * Stores the profile, bundle and presenter before calling initComponents, because every label
	 * built there reads its text from the bundle.
	 */
	public MqttPropertiesPanel(boolean useThreads, BrokerProfile profile, 
							   ResourceBundle bundle, BaseDialog presenter) 
	{
		this.config = profile;
		this.bundle = bundle;
		this.presenter = presenter;

		initComponents();
	}

	private void initComponents() 
	{
		setLayout(new BorderLayout());
		// A single space rather than empty text keeps the label at the height of one line of text.
		statusLabel = new JLabel(" ");
		statusLabel.setForeground(Color.black);
		statusLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		
		// This 60 by 25 size is shared by all the true/false combo boxes.
		Dimension prefDim = new Dimension();
		prefDim.setSize(60, 25);
		
        LC layoutConstraints = new LC();
        AC column = new AC();
        AC row = new AC();
		// The empty LC and AC leave MigLayout at its defaults. Because each row adds a label and
		// then a control with "wrap", the form ends up with two columns.
		setLayout(new MigLayout(layoutConstraints, column, row));
		setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("lbl.messagepropertyvalues") + " "));

		// A single listener instance is added to every combo box, so all of them update the same
		// panel flags.
		FieldChangeListener listener = new FieldChangeListener(this);

		add(new JLabel(bundle.getString("dialog.assignedclientidentifier") + ":"));
		// The text fields are made non-editable, so their contents change only through setText
		// calls in setProperties.
		assignedClientIdField = new JTextField("", 7);
		assignedClientIdField.setEditable(false);
		add(assignedClientIdField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.contenttype") + ":"));
		contentTypeField = new JTextField("", 7);
		contentTypeField.setEditable(false);
		add(contentTypeField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.correlationdata") + ":"));
		correlationDataField = new JTextField("", 7);
		correlationDataField.setEditable(false);
		add(correlationDataField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.maximumpacketsize") + ":"));
		maximumPacketSizeField = new JTextField("", 7);
		maximumPacketSizeField.setEditable(false);
		// Numeric fields align to the trailing side: right in left-to-right locales and left
		// otherwise.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			maximumPacketSizeField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			maximumPacketSizeField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(maximumPacketSizeField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.maximumqos") + ":"));
		// Each entry's index equals its QoS level, 0 to 2, which setProperties relies on when it
		// passes getMaximumQoS() straight to setSelectedIndex. In left-to-right locales the number
		// follows the localized text, as in "<text> (1)"; otherwise it comes first, as in "(1)
		// <text>".
		LabeledCount[] lcs = new LabeledCount[3];
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			lcs[0] = new LabeledCount(bundle.getString("qos.atmostonce") + " (" + 0 + ")", 0);
			lcs[1] = new LabeledCount(bundle.getString("qos.atleastonce") + " (" + 1 + ")", 1);
			lcs[2] = new LabeledCount(bundle.getString("qos.exactlyonce") + " (" + 2 + ")", 2);
		}
		else
		{
			lcs[0] = new LabeledCount("(0) " + bundle.getString("qos.atmostonce"), 0);
			lcs[1] = new LabeledCount("(1) " + bundle.getString("qos.atleastonce"), 1);
			lcs[2] = new LabeledCount("(2) " + bundle.getString("qos.exactlyonce"), 2);
		}

		maximumQosCombo = new QosComboBox(lcs, this, 1, new Dimension(110, 25));
		maximumQosCombo.addActionListener(listener);
		// Combo entries align to the leading side, the opposite of the numeric text fields.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			((JLabel)maximumQosCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			((JLabel)maximumQosCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		add(maximumQosCombo, "wrap");

		add(new JLabel(bundle.getString("dialog.messageexpiryinterval") + ":"));
		messageExpiryField = new JTextField("", 7);
		messageExpiryField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			messageExpiryField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			messageExpiryField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(messageExpiryField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.payloadformat") + ":"));
		// Index 0 holds the localized true label and index 1 the false label. setProperties maps
		// booleans onto every true/false combo this same way.
		payloadFormatCombo = new QosComboBox(new String[]{bundle.getString("dialog.true"), bundle.getString("dialog.false")},
				   this, 1, prefDim);
		payloadFormatCombo.addActionListener(listener);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			((JLabel)payloadFormatCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			((JLabel)payloadFormatCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		add(payloadFormatCombo, "wrap");
		
		add(new JLabel(bundle.getString("dialog.receivemaximum") + ":"));
		receiveMaximumField = new JTextField("", 10);
		receiveMaximumField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			receiveMaximumField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			receiveMaximumField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(receiveMaximumField, "wrap");

		add(new JLabel(bundle.getString("dialog.serverkeepalive") + ":"));
		serverKeepAliveField = new JTextField("", 7);
		serverKeepAliveField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			serverKeepAliveField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			serverKeepAliveField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(serverKeepAliveField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.serverreference") + ":"));
		serverReferenceField = new JTextField("", 7);
		serverReferenceField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			serverReferenceField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			serverReferenceField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(serverReferenceField, "wrap");

		add(new JLabel(bundle.getString("dialog.sessionexpiryinterval") + ":"));
		sessionExpiryField = new JTextField("", 7);
		sessionExpiryField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			sessionExpiryField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			sessionExpiryField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(sessionExpiryField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.subscriptionidentifier") + ":"));
		subscriptionIdField = new JTextField("", 7);
		subscriptionIdField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			subscriptionIdField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			subscriptionIdField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(subscriptionIdField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.subscriptionidentifiers") + ":"));
		subscriptionIdsField = new JTextField("", 7);
		subscriptionIdsField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			subscriptionIdsField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			subscriptionIdsField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(subscriptionIdsField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.topicalias") + ":"));
		topicAliasField = new JTextField("", 7);
		topicAliasField.setEditable(false);
		add(topicAliasField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.topicaliasmaximum") + ":"));
		topicAliasMaxField = new JTextField("", 7);
		topicAliasMaxField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			topicAliasMaxField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			topicAliasMaxField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(topicAliasMaxField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.willdelayinterval") + ":"));
		willDelayField = new JTextField("", 7);
		willDelayField.setEditable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			willDelayField.setHorizontalAlignment(JTextField.RIGHT);
		}
		else
		{
			willDelayField.setHorizontalAlignment(JTextField.LEFT);
		}
		add(willDelayField, "wrap");
		
		add(new JLabel(bundle.getString("dialog.retainavailable") + ":"));
		retainAvailableCombo = new QosComboBox(new String[]{bundle.getString("dialog.true"), bundle.getString("dialog.false")},
				   this, 1, prefDim);
		retainAvailableCombo.addActionListener(listener);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			((JLabel)retainAvailableCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			((JLabel)retainAvailableCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		add(retainAvailableCombo, "wrap");
		
		add(new JLabel(bundle.getString("dialog.sharedsubscriptionavailable") + ":"));
		sharedSubscriptionCombo = new QosComboBox(new String[]{bundle.getString("dialog.true"), bundle.getString("dialog.false")},
				   this, 1, prefDim);
		sharedSubscriptionCombo.addActionListener(listener);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			((JLabel)sharedSubscriptionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			((JLabel)sharedSubscriptionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		add(sharedSubscriptionCombo, "wrap");

		add(new JLabel(bundle.getString("dialog.subscriptionidentifiersavailable") + ":"));
		subscriptionIdsAvailableCombo = new QosComboBox(new String[]{bundle.getString("dialog.true"), bundle.getString("dialog.false")},
				   this, 1, prefDim);
		subscriptionIdsAvailableCombo.addActionListener(listener);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			((JLabel)subscriptionIdsAvailableCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			((JLabel)subscriptionIdsAvailableCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		add(subscriptionIdsAvailableCombo, "wrap");

		add(new JLabel(bundle.getString("dialog.wildcardsubscriptionsavailable") + ":"));
		wildcardSubscriptionsCombo = new QosComboBox(new String[]{bundle.getString("dialog.true"), bundle.getString("dialog.false")},
				   this, 1, prefDim);
		wildcardSubscriptionsCombo.addActionListener(listener);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			((JLabel)wildcardSubscriptionsCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			((JLabel)wildcardSubscriptionsCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		add(wildcardSubscriptionsCombo, "wrap");
		
		// These two combos are built like the others but are not added to the panel and get no
		// FieldChangeListener; buildProperties reads their selected indexes.
		noLocalCombo = new QosComboBox(new String[]{bundle.getString("dialog.true"), bundle.getString("dialog.false")},
				   this, 1, prefDim);
		retainAsPublishedCombo = new QosComboBox(new String[]{bundle.getString("dialog.true"), bundle.getString("dialog.false")},
				   this, 1, prefDim);
		
		// Orientation is applied last so that it reaches every child component added above.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
	        applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
	        applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}    
	}

	/**
	 * Fills the form from an MQTT properties object and then marks the panel as populated. A null
	 * argument is stored, and the method returns at once, leaving the controls and the populated
	 * flag unchanged. For each nullable property, a null value leaves that field's previous text
	 * in place rather than clearing it. Calling this twice can therefore show values from both
	 * objects.
	 */
	public void setProperties(MqttProperties properties)
	{
		this.properties = properties;
		if (properties == null)
		{
			return;
		}		

		if (properties.getAssignedClientIdentifier() != null)
		{
			assignedClientIdField.setText(properties.getAssignedClientIdentifier());
		}
		if (properties.getContentType() != null)
		{
			contentTypeField.setText(properties.getContentType());
		}
		if (properties.getCorrelationData() != null)
		{			
			// Correlation data is raw bytes, decoded here with the platform default charset.
			correlationDataField.setText(new String(properties.getCorrelationData()));
		}
		if (properties.getMaximumPacketSize() != null)
		{			
			// Concatenating with an empty string turns the boxed number into decimal text; for
			// example, 1024 becomes "1024".
			maximumPacketSizeField.setText(properties.getMaximumPacketSize() + "");
		}
		if (properties.getMaximumQoS() != null)
		{
			// Selecting an index fires the combo's action listeners. On the first call populated
			// is still false, so FieldChangeListener ignores the event; on later calls the
			// selection counts as a user edit.
			maximumQosCombo.setSelectedIndex(properties.getMaximumQoS());
		}
		if (properties.getMessageExpiryInterval() != null)
		{
			messageExpiryField.setText(properties.getMessageExpiryInterval() + "");
		}
		// Payload format is a plain boolean: true selects index 0 and false selects index 1.
		payloadFormatCombo.setSelectedIndex(properties.getPayloadFormat() ? 0 : 1);
		if (properties.getReceiveMaximum() != null)
		{
			receiveMaximumField.setText(properties.getReceiveMaximum() + "");
		}
		if (properties.getServerKeepAlive() != null)
		{
			serverKeepAliveField.setText(properties.getServerKeepAlive() + "");
		}
		if (properties.getServerReference() != null)
		{			
			serverReferenceField.setText(properties.getServerReference());
		}
		if (properties.getSessionExpiryInterval() != null)
		{			
			sessionExpiryField.setText(properties.getSessionExpiryInterval() + "");
		}
		if (properties.getSubscriptionIdentifier() != null)
		{			
			subscriptionIdField.setText(properties.getSubscriptionIdentifier() + "");
		}
		if (properties.getSubscriptionIdentifiers() != null)
		{			
			subscriptionIdsField.setText(properties.getSubscriptionIdentifiers() + "");
		}
		if (properties.getTopicAlias() != null)
		{
			topicAliasField.setText(properties.getTopicAlias() + "");
		}
		if (properties.getTopicAliasMaximum() != null)
		{
			topicAliasMaxField.setText(properties.getTopicAliasMaximum() + "");
		}
		if (properties.getWillDelayInterval() != null)
		{			
			willDelayField.setText(properties.getWillDelayInterval() + "");
		}
		// These four booleans are written on every call, unlike the nullable fields above, so each
		// call overwrites all four combo selections.
		retainAvailableCombo.setSelectedIndex(properties.isRetainAvailable() ? 0 : 1);
		sharedSubscriptionCombo.setSelectedIndex(properties.isSharedSubscriptionAvailable() ? 0 : 1);
		subscriptionIdsAvailableCombo.setSelectedIndex(properties.isSubscriptionIdentifiersAvailable() ? 0 : 1);
		wildcardSubscriptionsCombo.setSelectedIndex(properties.isWildcardSubscriptionsAvailable() ? 0 : 1);
		
		// Set only after every control has been filled; from here on, each action from a listened
		// combo counts as a user edit.
		populated = true;
	}

	/**
	 * Creates a MessageRecord in the profile's time zone and copies values into it from chosen
	 * controls. These are a number parsed from the correlation data text, with 0 passed as the
	 * second argument, and the maximum QoS combo index. It also sets a duplicate flag from the
	 * content type text and tests index 0 on the two combos not shown on the panel. The trimmed
	 * texts of the receive maximum and server keep alive fields are copied as well.
	 */
	public MessageRecord buildProperties()
    {
        MessageRecord record = new MessageRecord(config.timeZoneId);
        record.setDate(TextUtils.parseNumber(correlationDataField.getText().trim(), 0) + "");
        record.setMessageId(maximumQosCombo.getSelectedIndex());
        // The comparison with the localized true label is exact and case-sensitive, and the field
        // text is not trimmed first.
        if (bundle.getString("dialog.true").equals(contentTypeField.getText()))
        {
        	record.setDuplicate(true);
        }
        else
        {
        	record.setDuplicate(false);
        }
        record.setMutable(noLocalCombo.getSelectedIndex() == 0);
        record.setRetained(retainAsPublishedCombo.getSelectedIndex() == 0);
        record.setTime(receiveMaximumField.getText().trim());
        record.setTopic(serverKeepAliveField.getText().trim());

        return record;
    }
    
	@Override
	public void actionPerformed(ActionEvent ae) 
	{
	}
    
    public boolean hasValidInput()
    {
    	return true;
    }
}
