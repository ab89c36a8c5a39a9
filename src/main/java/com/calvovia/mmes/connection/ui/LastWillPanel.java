/*
 * Builds a form for a broker profile's last-will settings: QoS level, retained flag, topic and
 * message, plus a ButtonPanel. A caller loads a BrokerProfile with setSettings, lets the user
 * edit, then collects the values through the getters. Layout and text direction follow the default
 * locale: QoS labels, renderer alignment, button position and final component orientation all
 * switch between left-to-right and right-to-left.
 */
package com.calvovia.mmes.connection.ui;

import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.model.LabeledCount;
import com.calvovia.mmes.broker2.BrokerProfile;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class LastWillPanel extends JPanel implements ActionListener {
	
	private JComboBox qosCombo;
	private JCheckBox retainedCheck;
	private JTextField topicField;
	private JTextField messageField;
	
	private JDialog dialog;
	
	private ResourceBundle bundle = null;
	
	/**
	 * Last Will panel
	 * 
	 * @param dialog
	 * @param b
	 * @param kl
	 */
	public LastWillPanel(JDialog dialog, ResourceBundle b, KeyListener kl) {
		this.dialog = dialog;
		this.bundle = b;
		
		// Only the OS name prefix is checked; on macOS the text fields get fewer columns and the
		// button row sits slightly lower.
		boolean runningOnMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		
		String buttonAlign = "0.97al";
		if (runningOnMac) {
			buttonAlign = "0.98al";
		}
		
		Dimension smallButtonDimension = new Dimension();
		Dimension normalButtonDimension = new Dimension();
		if ("en".equals(System.getProperty("user.language"))) {
			smallButtonDimension.setSize(70, 25);
			normalButtonDimension.setSize(85, 25);	
		} else {
			smallButtonDimension.setSize(80, 25);
			normalButtonDimension.setSize(110, 25);
		}
		
		LC formLC = new LC();
		AC formCCL = new AC();
		AC formRCL = new AC();

		setLayout(new MigLayout(formLC, formCCL, formRCL));
		
		setBorder(BorderFactory.createTitledBorder(" " + this.bundle.getString("lbl.lastwilltestament") + " "));
		
		JLabel qosLabel = new JLabel(bundle.getString("cb.qualityofservice") + ": ");
		add(qosLabel, "span 2");
		// Each entry pairs a localized label with its QoS number at the array index equal to that
		// number, so getQos can return the selected index directly; for example, left-to-right
		// gives a label ending in (1) at index 1, while right-to-left puts (1) in front.
		LabeledCount lcArr[] = new LabeledCount[3];
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			lcArr[0] = new LabeledCount(bundle.getString("qos.atmostonce") + " (" + 0 + ")", 0);
			lcArr[1] = new LabeledCount(bundle.getString("qos.atleastonce") + " (" + 1 + ")", 1);
			lcArr[2] = new LabeledCount(bundle.getString("qos.exactlyonce") + " (" + 2 + ")", 2);
		} else {
			lcArr[0] = new LabeledCount("(" + 0 + ") " + bundle.getString("qos.atmostonce"), 0);
			lcArr[1] = new LabeledCount("(" + 1 + ") " + bundle.getString("qos.atleastonce"), 1);
			lcArr[2] = new LabeledCount("(" + 2 + ") " + bundle.getString("qos.exactlyonce"), 2);
		}
		
		qosCombo = new QosComboBox(lcArr, this, 1, new Dimension(110, 25));
		// The cast assumes the combo's renderer is a JLabel; its text is aligned to the reading
		// side.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			((JLabel) qosCombo.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
		} else {
			((JLabel) qosCombo.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
		}
		add(qosCombo, "wrap");
		
		retainedCheck = new JCheckBox(bundle.getString("cb.retained"));
		retainedCheck.setSelected(false);
		retainedCheck.addActionListener(this);
		add(retainedCheck, "span 2, wrap");
		
		JLabel topicLabel = new JLabel(bundle.getString("dialog.topicstring") + ": ");
		add(topicLabel);
		
		topicField = new JTextField("", (runningOnMac ? 30 : 35));
		topicField.addActionListener(this);
		add(topicField, "span 3, wrap");
		
		JLabel messageLabel = new JLabel(bundle.getString("menu.message") + ": ");
		add(messageLabel);
		
		messageField = new JTextField("", (runningOnMac ? 37 : 45));
		messageField.addActionListener(this);
		add(messageField, "span 5, wrap para");
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			// In the MigLayout position, 1.0al pins the button panel to the right edge for
			// left-to-right locales and 0.0al pins it to the left edge otherwise, with buttonAlign
			// setting how far down it sits.
			add(new ButtonPanel(dialog, this, bundle, kl), "pos 1.0al " + buttonAlign);
		} else {
			add(new ButtonPanel(dialog, this, bundle, kl), "pos 0.0al " + buttonAlign);
		}
		
		// The caller's KeyListener is attached to the panel and to each input control, so it
		// receives key events from whichever of them has focus.
		this.addKeyListener(kl);
		retainedCheck.addKeyListener(kl);
		qosCombo.addKeyListener(kl);
		topicField.addKeyListener(kl);
		messageField.addKeyListener(kl);
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			// Applied last so the orientation reaches every child added above, including the
			// button panel.
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        } else {
        	this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}
	
	/**
	 * Set the settings from the profile
	 * @param profile
	 */
	public void setSettings(BrokerProfile profile) {
		// profile.willQos is used directly as the index, so it must lie in 0 to 2.
		qosCombo.setSelectedIndex(profile.willQos);
		retainedCheck.setSelected(profile.willRetained);
		topicField.setText(profile.willTopic);
		messageField.setText(profile.willMessage);
	}
	
	public int getQos() {
		return qosCombo.getSelectedIndex();
	}
	
	public boolean isRetained() {
		return retainedCheck.isSelected();
	}
	
	public String getTopic() {
		// Surrounding whitespace is removed, so a topic of " a/b " comes back as "a/b" and blank
		// input as an empty string.
		return topicField.getText().trim();
	}
	
	public String getMessage() {
		return messageField.getText().trim();
	}

	/**
	 * The panel is always complete
	 * 
	 * @return true
	 */
	public boolean isComplete() {
		return true;
	}

	/**
	 * This nothing method required due to implementing ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		// this nothing method required due to implementing ActionListener
	}

}
