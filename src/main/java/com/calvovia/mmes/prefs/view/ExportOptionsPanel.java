/*
 * Builds and runs the preferences form for topic, export and backup defaults: the QoS level and
 * the retained flag, whether exported messages go to one file or to separate files, optional
 * trailer text, and whether backups create a new file or append. The constructor lays out the
 * widgets and then calls loadSettings, which copies values from a ClientSettings instance into
 * them. saveSettings writes the widgets back into that same instance. actionPerformed receives two
 * kinds of events: the Default button of the embedded DialogButtonPanel, which resets the widgets,
 * and the trailer check box, which enables or disables the trailer text field.
 */
package com.calvovia.mmes.prefs.view;

import com.calvovia.common.gui.components.BorderUtil;
import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.model.LabeledCount;
import com.calvovia.mmes.prefs.ClientSettings;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * The panel for topic, export and backup default settings.
 */
public class ExportOptionsPanel extends JPanel implements ActionListener
{
	/**
	 * The selected index is saved as the topic QoS value, so the entries must stay in the order 0,
	 * 1, 2.
	 */
	private JComboBox qosCombo;
	private JCheckBox retainedCheck;

	/**
	 * These two radio buttons share a ButtonGroup. saveSettings records only whether
	 * separateFilesRadio is selected, so the single-file choice is stored as false.
	 */
	private JRadioButton separateFilesRadio;
	private JRadioButton singleFileRadio;
	private JCheckBox trailerCheck;
	private JTextField trailerTextField;

	private JRadioButton newBackupRadio;
	private JRadioButton appendBackupRadio;
	
	/**
	 * The constructor creates this object. loadSettings reads from it and saveSettings writes to
	 * it, so both work on the same instance.
	 */
	private ClientSettings settings;
	private JDialog owner;
	
	private ResourceBundle bundle = null;
	
	/**
	 * Constructor to create the Panel.
	 * @param owner the dialog that will own this panel
	 * @param bundle the resource bundle
	 */
	public ExportOptionsPanel (JDialog owner, ResourceBundle bundle, KeyListener kl)
	{
		this.owner = owner;
		this.bundle = bundle;
		
		// The OS name is lowercased first, so "Mac OS X" becomes "mac os x" and matches. On a Mac
		// the button panel sits at 98% of the panel height instead of 97%, and the nested group
		// panels use an inset of 2 instead of 5.
		boolean isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		String dpOffset = "0.97al";
		if (isMac) {
			dpOffset = "0.98al";
		}
		
		settings = new ClientSettings();
		
		LC lc = new LC();
		AC ac = new AC();
		AC ac2 = new AC();
		setLayout(new MigLayout(lc, ac, ac2));
		setBorder(BorderFactory.createTitledBorder(" " + this.bundle.getString("menu.topic") + " "));
		
		LC lc2 = new LC().insets("5");
		if (isMac) {
			lc2 = new LC().insets("2");
		}
		
		BorderUtil.addSeparator(this, this.bundle.getString("dialog.defaultsforOT"));
		add(new JLabel(this.bundle.getString("cb.qualityofservice") + ": "), "span 3");
		    	
		// Each entry's value equals its position in the array. Left-to-right locales put the
		// number after the text, as in "... (1)". Right-to-left locales put it first, as in "(1)
		// ...".
		LabeledCount[] cb = new LabeledCount[3];
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			cb[0] = new LabeledCount(this.bundle.getString("qos.atmostonce") + " (" + 0 + ")", 0);
			cb[1] = new LabeledCount(this.bundle.getString("qos.atleastonce") + " (" + 1 + ")", 1);
			cb[2] = new LabeledCount(this.bundle.getString("qos.exactlyonce") + " (" + 2 + ")", 2);
		} else {
			cb[0] = new LabeledCount("(" + 0 + ") " + this.bundle.getString("qos.atmostonce"), 0);
			cb[1] = new LabeledCount("(" + 1 + ") " + this.bundle.getString("qos.atleastonce"), 1);
			cb[2] = new LabeledCount("(" + 2 + ") " + this.bundle.getString("qos.exactlyonce"), 2);
		}
		
		qosCombo = new QosComboBox(cb, this, 1, new Dimension(110, 25));
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			((JLabel)qosCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		else
			((JLabel)qosCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		add(qosCombo, "wrap");
		
		retainedCheck = new JCheckBox(this.bundle.getString("cb.retained"));
		retainedCheck.addActionListener(this);
		add(retainedCheck, "span 4, wrap para");
		
		BorderUtil.addSeparator(this, this.bundle.getString("dialog.defaultsforepxort"));
		
		JPanel p15 = new JPanel(new MigLayout(lc2,ac,ac2));
		p15.setBorder(BorderFactory.createTitledBorder(" " + this.bundle.getString("dialog.messageandfilehandlingtitle") + " "));
		
		separateFilesRadio = new JRadioButton(this.bundle.getString("radio.separatemsg2file"));
		separateFilesRadio.setSelected(true);
		p15.add(separateFilesRadio, "span 4, wrap");
		singleFileRadio = new JRadioButton(this.bundle.getString("radio.allmessages2file"));
		p15.add(singleFileRadio, "span 4");
		ButtonGroup bg2 = new ButtonGroup();
		bg2.add(separateFilesRadio);
		bg2.add(singleFileRadio);
		
		add(p15, "span 4, wrap");

		JPanel p16 = new JPanel(new MigLayout(lc2,ac,ac2));
		p16.setBorder(BorderFactory.createTitledBorder(" " + this.bundle.getString("dialog.trailertexttitle") + " "));
		
		trailerCheck = new JCheckBox(this.bundle.getString("cb.appendtrailertext"));
		trailerCheck.addActionListener(this);
		p16.add(trailerCheck, "span 4, wrap");
		
		trailerTextField = new JTextField("", 32);
		// The field starts disabled. Only the trailer check box, through actionPerformed, or
		// loadSettings enables it.
		trailerTextField.setEnabled(false);
		p16.add(trailerTextField, "span 4, wrap");
		
		// The argument is inserted as plain text, so the label shows the four characters '\n'
		// including the quotes.
		JLabel warningLabel = new JLabel(MessageFormat.format(this.bundle.getString("lbl.useslashn"), new String("'\\n'")));
		p16.add(warningLabel, "span 4");
				
		add(p16, "span 4, wrap para");
		
		BorderUtil.addSeparator(this, this.bundle.getString("dialog.defaultsforBT"));
		
		JPanel p17 = new JPanel(new MigLayout(lc2,ac,ac2));
		p17.setBorder(BorderFactory.createTitledBorder(" " + this.bundle.getString("lbl.filehandling") + " "));
		
		newBackupRadio = new JRadioButton(this.bundle.getString("cb.createnewbackup"));
		appendBackupRadio = new JRadioButton(this.bundle.getString("cb.appendmessagestobackup"));
		newBackupRadio.setSelected(true);
		ButtonGroup bg3 = new ButtonGroup();
		bg3.add(newBackupRadio);
		bg3.add(appendBackupRadio);
		p17.add(newBackupRadio, "span 4, wrap");		
		p17.add(appendBackupRadio, "span 4");
		
		add(p17, "span 4");

		// The x position of 1.0al pins the Save/Cancel/Default row to the right edge, or to the
		// left edge with 0.0al in right-to-left locales. The y position dpOffset keeps the row
		// near the bottom.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			add(new DialogButtonPanel(owner, this, this.bundle, kl), "pos 1.0al " + dpOffset);
		else
			add(new DialogButtonPanel(owner, this, this.bundle, kl), "pos 0.0al " + dpOffset);

		// This call must come after every widget exists, because it sets all of them.
		loadSettings();

		addKeyListener(kl);
		qosCombo.addKeyListener(kl);
		retainedCheck.addKeyListener(kl);
		
		// applyComponentOrientation only reaches the components present at this point, so it has
		// to run after the last add.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		else
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);	
	}
	
	/**
	 * Validate the export-specific settings to be stored. 
	 * @return true if the validation was successful, false otherwise
	 */
	public boolean validateSettings()
	{
		// There is nothing to check, so this always returns true.
		return true;
	}
	
	/**
	 * Store the export-specific settings.
	 */
	public void saveSettings()
	{
		// The index maps directly to the QoS level; for example, "exactly once" at index 2 is
		// stored as 2.
		settings.setTopicQoS(qosCombo.getSelectedIndex());
		settings.setTopicRetained(retainedCheck.isSelected());
		
		settings.setEachMessageSeparateFile(separateFilesRadio.isSelected());
		settings.setAppendTrailerText(trailerCheck.isSelected());
		// The text is trimmed, so "  --end--  " is stored as "--end--". It is stored even when the
		// check box is off.
		settings.setTrailerText(trailerTextField.getText().trim());
		
		settings.setTopicBackupNewFile(newBackupRadio.isSelected());
	}
	
	/**
	 * Loads the export-specific settings.
	 */
	private void loadSettings()
	{
		// JComboBox throws IllegalArgumentException for an index outside -1..2.
		qosCombo.setSelectedIndex(settings.getTopicQoS());
		retainedCheck.setSelected(settings.isTopicRetained());
		
		if (settings.isEachMessageSeparateFile())
			separateFilesRadio.setSelected(true);
		else
			singleFileRadio.setSelected(true);
		trailerCheck.setSelected(settings.isAppendTrailerText());
		trailerTextField.setText(settings.getTrailerText());
		// The field is enabled only when the stored flag is true. Otherwise it keeps the disabled
		// state the constructor set.
		if (settings.isAppendTrailerText())
			trailerTextField.setEnabled(trailerCheck.isSelected());
		if (settings.isTopicBackupNewFile())
			newBackupRadio.setSelected(true);
		else
			appendBackupRadio.setSelected(true);
	}
	
	/**
	 * The Default button was pushed, so set the default values into the
	 * various fields and combo boxes.
	 */
	private void restoreDefaults()
	{
		// The partner radio buttons are cleared by their ButtonGroups. setSelected on trailerCheck
		// does not fire an ActionEvent, so the text field has to be disabled explicitly here.
		qosCombo.setSelectedIndex(0);
		retainedCheck.setSelected(false);
		
		separateFilesRadio.setSelected(true);
		trailerCheck.setSelected(false);
		trailerTextField.setText("");
		trailerTextField.setEnabled(false);
		newBackupRadio.setSelected(true);
	}
	
    /**
     * Handle the Default button and the trailer text check box.
     * 
     * @param e the action event
     */
    public void actionPerformed (ActionEvent e) 
	{
    	Object obj = e.getSource();
    	
        // The "Default" command comes from the DialogButtonPanel button whose listener is this
        // panel. The Save and Cancel buttons report to the owner dialog instead.
        if (e.getActionCommand().equals("Default"))
        	restoreDefaults();
        else if (obj == trailerCheck)
		{
			trailerTextField.setEnabled(trailerCheck.isSelected());
		}
    }
}
