/*
 * Builds and runs the main window preferences form: toolbar position, table column size,
 * background image, auto-scroll and where new messages go, which docks to show, and where each
 * dock sits. Values are split across two stores. AppSettings holds the toolbar position and the
 * background image type and path, and UiSettings holds everything else. The constructor lays out
 * the widgets and calls loadSettings. validateSettings checks the column size and the image path,
 * and saveSettings writes every widget back. actionPerformed keeps enable states in step: the path
 * field and Browse button are enabled only for the user image choice, and each dock position combo
 * only while its show check box is ticked. Browse hands chosen files to BackgroundImageListener,
 * which writes into backgroundImagePathField.
 */
package com.calvovia.mmes.prefs.view;

import com.calvovia.common.gui.components.BorderUtil;
import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.common.gui.dialogs.DialogHelper;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.prefs.UiSettings;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * The panel for the main window settings.
 */
public class MainWindowPanel extends JPanel implements ActionListener
{
	/**
	 * The index order follows toolbarPositionLabels: 0 top, 1 right, 2 bottom, 3 left. That index
	 * is what gets stored.
	 */
	private JComboBox toolbarPositionCombo;

	private JTextField columnSizeField;
	private JCheckBox autoScrollCheck;
	private JRadioButton topOfTableRadio;
	private JRadioButton bottomOfTableRadio;
	
	/**
	 * Index 0 is the default image, 1 is a user image and 2 is none. Only index 1 uses the path
	 * field and the Browse button.
	 */
	private JComboBox backgroundImageCombo;
	/**
	 * This field is package-private so BackgroundImageListener can set its text. It is not
	 * editable, so its text comes only from loadSettings, restoreDefaults or a chosen file.
	 */
	JTextField backgroundImagePathField;
	private JButton browseButton;
	
	private JCheckBox showBrokerCheck;
	private JCheckBox showStatusCheck;
	private JCheckBox showMessageHandlerCheck;
	private JCheckBox showMessagePanelCheck;

	/**
	 * The dock combos share dockPositionLabels: 0 top-left, 1 bottom-left, 2 top-right, 3
	 * bottom-right.
	 */
	private JComboBox brokerPositionCombo;
	private JComboBox statusPositionCombo;
	private JComboBox messageHandlerPositionCombo;
	private JComboBox messagePanelPositionCombo;
	
	/**
	 * settings holds the table and dock values, while appConfig holds the toolbar and background
	 * image values. loadSettings and saveSettings must use the same store for each field.
	 */
	private UiSettings settings;
	private AppSettings appConfig;
	private JDialog owner;
	private String[] toolbarPositionLabels;
	private String[] backgroundImageLabels;
	private String[] dockPositionLabels;

	/**
	 * This stays null until browseBackgroundImage runs. It is package-private because
	 * BackgroundImageListener reads the selected file from it.
	 */
	DialogHelper fileChooser;
	
	private ResourceBundle bundle = null;
	
	/**
	 * Constructor to create the Panel.
	 * @param owner the dialog that will own this panel
	 * @param bundle the resource bundle
	 */
	public MainWindowPanel (JDialog owner, ResourceBundle bundle, KeyListener kl)
	{
		this.owner = owner;
		this.bundle = bundle;
		
		// The OS name is lowercased first, so "Mac OS X" matches. On a Mac the button panel sits
		// at 98% of the panel height instead of 97%, and nested panels use an inset of 2 instead
		// of 5.
		boolean isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		String dpOffset = "0.97al";
		if (isMac) {
			dpOffset = "0.98al";
		}
		
		toolbarPositionLabels = new String [] {bundle.getString("cb.top"), bundle.getString("cb.right"), bundle.getString("cb.bottom"), bundle.getString("cb.left")};
		backgroundImageLabels = new String [] {bundle.getString("lbl.default"), bundle.getString("cd.user"), bundle.getString("radio.none")};
		dockPositionLabels = new String [] {bundle.getString("cb.topleft"), bundle.getString("cb.bottomleft"), bundle.getString("cb.topright"), bundle.getString("cb.bottomright")};
		
		settings = new UiSettings();
		appConfig = new AppSettings(MMES.class);
		
		LC lc = new LC();
		AC ac = new AC();
		AC ac2 = new AC();
		setLayout(new MigLayout(lc, ac, ac2));
		setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("dialog.mainwindow") + " "));
		
		// Width is the label width plus 55, with a minimum of 90. For example, a 20-pixel label
		// gives 75, which is raised to 90, and a 60-pixel label gives 115. The Browse button and
		// the toolbar and background image combos all share this size.
		int w1 = TextWidthCalculator.getTextWidth(bundle.getString("button.browse"), new JButton());
		w1 = w1 + 55;
		if (w1 < 90)
			w1 = 90;
		Dimension dim = new Dimension(w1, 25);

		LC lc2 = new LC().insets("5");
		if (isMac) {
			lc2 = new LC().insets("2");
		}

		JLabel topicMenuPositionLabel = new JLabel(bundle.getString("dialog.position.maintoolbar"));
		add(topicMenuPositionLabel, "span 4");
		// Passes 0 in left-to-right locales and 1 in right-to-left ones, the same indices
		// restoreDefaults selects: top or right.
		toolbarPositionCombo = new QosComboBox(toolbarPositionLabels, this, ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight() ? 0 : 1);
		toolbarPositionCombo.setPreferredSize(dim);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			((JLabel)toolbarPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		} else {
			((JLabel)toolbarPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		add(toolbarPositionCombo, "wrap");
		     
		// The range shown in this label must match the bounds checked in validateSettings.
		JLabel columnSizeLabel = new JLabel(bundle.getString("dialog.columnsizelabel") + " (10-1024) ");
		add(columnSizeLabel, "span 4");
		// "50" here also matches the saveSettings fallback and restoreDefaults, though
		// loadSettings overwrites it.
		columnSizeField = new JTextField("50", 9);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			columnSizeField.setHorizontalAlignment(SwingConstants.RIGHT);
		else
			columnSizeField.setHorizontalAlignment(SwingConstants.LEFT);
		add(columnSizeField, "wrap");
		
		JLabel backgroundImageLabel = new JLabel(bundle.getString("lbl.backgroundimage") + ":");
		add(backgroundImageLabel, "span 4");
		
		backgroundImageCombo = new QosComboBox(backgroundImageLabels, this, ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight() ? 0 : 1);
		backgroundImageCombo.setPreferredSize(dim);
		// This listener makes actionPerformed switch the path field and Browse button on or off
		// whenever the choice changes.
		backgroundImageCombo.addActionListener(this);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			((JLabel)backgroundImageCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		} else {
			((JLabel)backgroundImageCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		add(backgroundImageCombo, "wrap");
		backgroundImagePathField = new JTextField("", 40);
		backgroundImagePathField.setEditable(false);
		add(backgroundImagePathField, "span 4, growx");
		browseButton = new IconButton(bundle.getString("button.browse"), this, "images/16/tree.gif", dim, true, "Browse");
		add(browseButton, "wrap para");

		
		// new messages placement section
		BorderUtil.addSeparator(this, bundle.getString("dialog.newmessages"));
		autoScrollCheck = new JCheckBox(bundle.getString("lbl.autoscrolltable"));
		autoScrollCheck.setSelected(true);
		autoScrollCheck.addActionListener(this);
		add(autoScrollCheck, "span 4, wrap");
		JPanel p14 = new JPanel(new MigLayout(lc2,ac,ac2));
		p14.setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("lbl.newmessageplacement") + " "));
		topOfTableRadio = new JRadioButton(bundle.getString("dialog.topofthetable"));
		topOfTableRadio.setSelected(true);
		p14.add(topOfTableRadio, "wrap");
		bottomOfTableRadio = new JRadioButton(bundle.getString("dialog.bottomofthetable"));
		p14.add(bottomOfTableRadio);
		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(topOfTableRadio);
		bg1.add(bottomOfTableRadio);
		add(p14, "span 4, wrap para");
		
		
		// docking section
		BorderUtil.addSeparator(this, bundle.getString("dialog.displaydocks"));
		showBrokerCheck = new JCheckBox(bundle.getString("cb.showBrkrMain"));
		showBrokerCheck.setSelected(true);
		showBrokerCheck.addActionListener(this);
		add(showBrokerCheck, "span 4, wrap");
		
		showStatusCheck = new JCheckBox(bundle.getString("cb.showStatusMain"));
		showStatusCheck.setSelected(true);
		showStatusCheck.addActionListener(this);
		add(showStatusCheck, "span 4, wrap");
		
		showMessageHandlerCheck = new JCheckBox(bundle.getString("cb.showMHMain"));
		showMessageHandlerCheck.setSelected(true);
		showMessageHandlerCheck.addActionListener(this);
		add(showMessageHandlerCheck, "span 4, wrap");
		
		showMessagePanelCheck = new JCheckBox(bundle.getString("cb.showMPMain"));
		showMessagePanelCheck.setSelected(true);
		showMessagePanelCheck.addActionListener(this);
		add(showMessagePanelCheck, "span 4, wrap para");

		// docking positions section
		BorderUtil.addSeparator(this, bundle.getString("dialog.positionofdocks"));
		
		add(new JLabel(bundle.getString("dialog.position.brkrs")), "span 4");
		brokerPositionCombo = new QosComboBox(dockPositionLabels, this, 0);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			((JLabel)brokerPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		else
			((JLabel)brokerPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		add(brokerPositionCombo, "wrap");
		
		add(new JLabel(bundle.getString("dialog.position.status")), "span 4");
		statusPositionCombo = new QosComboBox(dockPositionLabels, this, 1);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			((JLabel)statusPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		else
			((JLabel)statusPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		add(statusPositionCombo, "wrap");
		
		add(new JLabel(bundle.getString("dialog.position.mh")), "span 4");
		messageHandlerPositionCombo = new QosComboBox(dockPositionLabels, this, 2);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			((JLabel)messageHandlerPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		else
			((JLabel)messageHandlerPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		add(messageHandlerPositionCombo, "wrap");
		
		add(new JLabel(bundle.getString("dialog.position.mp")), "span 4");
		messagePanelPositionCombo = new QosComboBox(dockPositionLabels, this, 3);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			((JLabel)messagePanelPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		else
			((JLabel)messagePanelPositionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		add(messagePanelPositionCombo, "wrap");

		// The x position of 1.0al pins the button row to the right edge, or to the left edge with
		// 0.0al in right-to-left locales. The y position dpOffset keeps it near the bottom.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			add(new DialogButtonPanel(owner, this, bundle, kl), "pos 1.0al " + dpOffset);
		else
			add(new DialogButtonPanel(owner, this, bundle, kl), "pos 0.0al " + dpOffset);
		
		// This must run after every widget is created, since it sets all of them and the dock
		// enable states.
		loadSettings();

		addKeyListener(kl);
		columnSizeField.addKeyListener(kl);
		topOfTableRadio.addKeyListener(kl);
		bottomOfTableRadio.addKeyListener(kl);
		autoScrollCheck.addKeyListener(kl);
        toolbarPositionCombo.addKeyListener(kl);
		
		showBrokerCheck.addKeyListener(kl);
		showStatusCheck.addKeyListener(kl);
		showMessageHandlerCheck.addKeyListener(kl);
		showMessagePanelCheck.addKeyListener(kl);

		brokerPositionCombo.addKeyListener(kl);
		statusPositionCombo.addKeyListener(kl);
		messageHandlerPositionCombo.addKeyListener(kl);
		messagePanelPositionCombo.addKeyListener(kl);
		
		// applyComponentOrientation only reaches components already added, so it runs last.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		else
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);	
	}
	
	/**
	 * Validate the main window settings to be stored. 
	 * @return true if the validation was successful, false otherwise
	 */
	public boolean validateSettings()
	{
		// Every check runs even after an earlier one fails, and each failure shows its own error
		// dialog. Text "abc" plus a missing image path therefore gives two dialogs and false.
		boolean toReturn = true;
		
		try
		{
			// "abc" throws NumberFormatException and shows the invalid-number message. "5" or
			// "2000" parse but fall outside 10..1024 and show the column-size message.
			int size = Integer.parseInt(columnSizeField.getText());
			if ((size < 10) || (size > 1024))
			{
				toReturn = false;
				new MessageDialog(this, bundle.getString("popup.invalidnumbercolumnsize"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		catch (NumberFormatException nfe)
		{
			toReturn = false;
			new MessageDialog(this, bundle.getString("popup.invalidnumber"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);				
		}
		
	    // The path is checked only for the user image choice (index 1). The else-if means an empty
	    // path reports only the empty-field error, never the missing-file one as well.
	    if ((backgroundImageCombo.getSelectedIndex() == 1) && ("".equals(backgroundImagePathField.getText())))
	    {
	    	toReturn = false;
	    	new MessageDialog(this, bundle.getString("popup.emptyfield"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);				
	    }
	    else if ((backgroundImageCombo.getSelectedIndex() == 1) && !new File(backgroundImagePathField.getText()).exists())
	    {
	    	toReturn = false;
	    	new MessageDialog(this, bundle.getString("popup.error.filedoesnotexist"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);				    	
	    }

		return toReturn;
	}
	
	/**
	 * Store the main window settings.
	 */
	public void saveSettings()
	{
		appConfig.setToolbarPosition(toolbarPositionCombo.getSelectedIndex());
		
		// 50 is kept if the text does not parse, so saving works even without a prior
		// validateSettings call.
		int size = 50;
		try {
			size = Integer.parseInt(columnSizeField.getText());			
		} catch (Exception e) {}
		settings.setColumnSize(size);
		settings.setAutoScrollTable(autoScrollCheck.isSelected());
		settings.setNewMessageAtTop(topOfTableRadio.isSelected());

		appConfig.setBackgroundImageType (backgroundImageCombo.getSelectedIndex());
		// The path is stored whatever the image type is.
		appConfig.setBackgroundImagePath(backgroundImagePathField.getText());

		settings.setShowBroker(showBrokerCheck.isSelected());
		settings.setShowStatus(showStatusCheck.isSelected());
		settings.setShowMH(showMessageHandlerCheck.isSelected());
		settings.setShowMP(showMessagePanelCheck.isSelected());
		
		settings.setPositionBroker(brokerPositionCombo.getSelectedIndex());
		settings.setPositionStatus(statusPositionCombo.getSelectedIndex());
		settings.setPositionMH(messageHandlerPositionCombo.getSelectedIndex());
		settings.setPositionMP(messagePanelPositionCombo.getSelectedIndex());
	}
	
	/**
	 * Loads the main window settings.
	 */
	private void loadSettings()
	{
		// This uses JComboBox.setSelectedIndex, which throws IllegalArgumentException for a stored
		// index outside the list range.
		toolbarPositionCombo.setSelectedIndex(appConfig.getToolbarPosition());
		
		columnSizeField.setText(settings.getColumnSize() + "");
		if (settings.isAutoScrollTable())
			autoScrollCheck.setSelected(true);
		else
			autoScrollCheck.setSelected(false);
		if (settings.isNewMessageAtTop())
			topOfTableRadio.setSelected(true);
		else
			bottomOfTableRadio.setSelected(true);
		
		backgroundImageCombo.setSelectedIndex(appConfig.getBackgroundImageType());
		backgroundImagePathField.setText(appConfig.getBackgroundImagePath());
		// The enable state is set directly here, following the same index-1 rule as
		// actionPerformed.
		if (backgroundImageCombo.getSelectedIndex() == 1)
		{
			backgroundImagePathField.setEnabled(true);
			browseButton.setEnabled(true);
		}
		else
		{
			browseButton.setEnabled(false);
			backgroundImagePathField.setEnabled(false);
		}
		
		showBrokerCheck.setSelected(settings.isShowBroker());
		showStatusCheck.setSelected(settings.isShowStatus());
		showMessageHandlerCheck.setSelected(settings.isShowMH());
		showMessagePanelCheck.setSelected(settings.isShowMP());
		// setSelected on a check box fires no ActionEvent, so the dock combos have to be synced
		// explicitly after the boxes are set.
		updateDockPositionEnabled();
		
		brokerPositionCombo.setSelectedIndex(settings.getPositionBroker());
		statusPositionCombo.setSelectedIndex(settings.getPositionStatus());
		messageHandlerPositionCombo.setSelectedIndex(settings.getPositionMH());
		messagePanelPositionCombo.setSelectedIndex(settings.getPositionMP());
	}
	
	/**
	 * The Default button was pushed, so set the default values into the
	 * various fields and combo boxes.
	 */
	private void restoreDefaults()
	{
		// 0 is top in left-to-right locales and 1 is right in right-to-left ones.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			toolbarPositionCombo.setSelectedIndex(0);
		else
			toolbarPositionCombo.setSelectedIndex(1);
		columnSizeField.setText("50");
		autoScrollCheck.setSelected(true);
		topOfTableRadio.setSelected(true);
		// Index 0 is the default image, so the path field and Browse button are disabled by hand
		// to match.
		backgroundImageCombo.setSelectedIndex(0);
		backgroundImagePathField.setText("");
		backgroundImagePathField.setEnabled(false);
		browseButton.setEnabled(false);
		
		showBrokerCheck.setSelected(true);
		showStatusCheck.setSelected(true);
		showMessageHandlerCheck.setSelected(true);
		showMessagePanelCheck.setSelected(true);
		
		// Each dock gets its own corner: broker top-left, status bottom-left, message handler
		// top-right, message panel bottom-right.
		brokerPositionCombo.setSelectedIndex(0);
		statusPositionCombo.setSelectedIndex(1);
		messageHandlerPositionCombo.setSelectedIndex(2);
		messagePanelPositionCombo.setSelectedIndex(3);
		
		// The check boxes were set without firing events, so the combos are re-enabled here.
		updateDockPositionEnabled();
	}
	
    /**
     * Handle the Default button, the dock check boxes, the background
     * image combo box and the Browse button.
     * 
     * @param e the action event
     */
    public void actionPerformed (ActionEvent e) 
	{
    	Object obj = e.getSource();
    	
        // "Default" is the command of the DialogButtonPanel button whose listener is this panel.
        // It is checked before the sources are compared.
        if (e.getActionCommand().equals("Default"))
        	restoreDefaults();
        else if ((obj == showBrokerCheck) || (obj == showStatusCheck) || (obj == showMessageHandlerCheck) || (obj == showMessagePanelCheck))
        {
        	updateDockPositionEnabled();
        }
        else if (obj == backgroundImageCombo)
		{
			if (backgroundImageCombo.getSelectedIndex() == 1)
			{
				backgroundImagePathField.setEnabled(true);
				browseButton.setEnabled(true);
			}
			else
			{
				browseButton.setEnabled(false);
				backgroundImagePathField.setEnabled(false);
			}
		}
		else if (obj == browseButton)
		{
			browseBackgroundImage();
		}
    }
    
    private void browseBackgroundImage()
    {
        // open the file chooser
        fileChooser = new DialogHelper(owner, new BackgroundImageListener (this));
        // The chooser starts from the stored path, not from the text currently in the field.
        fileChooser.setFile(new File(appConfig.getBackgroundImagePath()));
        fileChooser.setChosenFileListener(new BackgroundImageListener(this));
    }

    /**
     * Enables/Disables the dock position combo boxes
     */
    private void updateDockPositionEnabled()
    {
    	// Each combo is enabled exactly when its matching show check box is selected.
    	brokerPositionCombo.setEnabled(showBrokerCheck.isSelected());
		statusPositionCombo.setEnabled(showStatusCheck.isSelected());
		messageHandlerPositionCombo.setEnabled(showMessageHandlerCheck.isSelected());
		messagePanelPositionCombo.setEnabled(showMessagePanelCheck.isSelected());
    }
}
