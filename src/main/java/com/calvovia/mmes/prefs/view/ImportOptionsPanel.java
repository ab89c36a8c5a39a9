/*
 * Builds the import options tab: wrap and gutter checkboxes for the message editor, and, for a CSV
 * viewer and a fixed viewer, a first-row-names checkbox plus field delimiter and record separator
 * combos. Stored delimiter bytes from PreferenceStore become combo positions through a linear
 * search of the DelimiterDefaults tables. saveSettings maps the selected positions back to bytes
 * from the same tables, so each label array must list its entries in its table's order. The
 * panel's listener acts only on the "Default" command.
 */
package com.calvovia.mmes.prefs.view;

import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.prefs.PreferenceStore;
import com.calvovia.model.constants.DelimiterDefaults;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.prefs.UiSettings;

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

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ImportOptionsPanel extends JPanel
                                implements ActionListener
{
    private JCheckBox wrapTextBox;
    private JCheckBox gutterBox;
    
    private JCheckBox firstRowNamesBox;
    
    private JComboBox fieldDelimiterBox;
    private JComboBox recordSeparatorBox;
    
    private JCheckBox fixedFirstRowNamesBox;
    
    private JComboBox fixedFieldDelimiterBox;
    private JComboBox fixedRecordSeparatorBox;
    
    private UiSettings settings;
    /**
     * Holds the CSV and fixed viewer delimiters, separators and first-row flags.
     */
    private PreferenceStore csvConfig;
    
    /**
     * Labels for CSV field delimiters; position i pairs with CSV_DELIMITERS[i].
     */
    private String[] delimiterChoices;
    /**
     * Labels for fixed field delimiters; position i pairs with DELIMITERS_WITH_CTRL_1[i].
     */
    private String[] fixedDelimiterChoices;
    /**
     * Shared by both record separator combos, paired by position with SEPARATORS_A for the CSV
     * viewer and with SEPARATORS_B for the fixed viewer.
     */
    private String[] recordSeparatorChoices;
    
    private JDialog owner;
    
    private ResourceBundle messages = null;
    
    //------------------------------------------------------------------------
    public ImportOptionsPanel(JDialog modalParent,
                              ResourceBundle messages,
                              KeyListener listener)
    {
        super();
        
        this.owner = modalParent;
        this.messages = messages;

        // On macOS both the button row height fraction and the inner panel insets below change.
        boolean platformIsMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
        String buttonPosHeight = "0.97al";
        if (platformIsMac)
            buttonPosHeight = "0.98al";
        
        this.settings = new UiSettings();
        this.csvConfig = new PreferenceStore(MMES.class);
        
        this.delimiterChoices = new String[5];
        this.delimiterChoices[0] = this.messages.getString("cb.delimier.comma");
        this.delimiterChoices[1] = this.messages.getString("cb.delimier.tab");
        this.delimiterChoices[2] = this.messages.getString("cb.delimier.bar");
        this.delimiterChoices[3] = this.messages.getString("cb.delimier.semicolon");
        this.delimiterChoices[4] = this.messages.getString("cb.delimier.caret");
        
        // Holds the same labels as the CSV list with an extra first entry, which moves every other
        // label one place later.
        this.fixedDelimiterChoices = new String[6];
        this.fixedDelimiterChoices[0] = this.messages.getString("cb.delimier.soh");
        this.fixedDelimiterChoices[1] = this.messages.getString("cb.delimier.comma");
        this.fixedDelimiterChoices[2] = this.messages.getString("cb.delimier.tab");
        this.fixedDelimiterChoices[3] = this.messages.getString("cb.delimier.bar");
        this.fixedDelimiterChoices[4] = this.messages.getString("cb.delimier.semicolon");
        this.fixedDelimiterChoices[5] = this.messages.getString("cb.delimier.caret");
        
        // The first entry uses the newline label; the rest reuse the delimiter labels in the CSV
        // order.
        this.recordSeparatorChoices = new String[6];
        this.recordSeparatorChoices[0] = this.messages.getString("dialog.newline");   
        this.recordSeparatorChoices[1] = this.messages.getString("cb.delimier.comma");
        this.recordSeparatorChoices[2] = this.messages.getString("cb.delimier.tab");
        this.recordSeparatorChoices[3] = this.messages.getString("cb.delimier.bar");
        this.recordSeparatorChoices[4] = this.messages.getString("cb.delimier.semicolon");
        this.recordSeparatorChoices[5] = this.messages.getString("cb.delimier.caret");

        Dimension dim = new Dimension();
        if ("en".equals(System.getProperty("user.language")))
            dim.setSize(80, 25);
        else
            dim.setSize(90, 25);
        
        LC lc = new LC();
        AC columnConstraints = new AC();
        AC rowConstraints = new AC();
        this.setLayout(new MigLayout(lc, columnConstraints, rowConstraints));
        this.setBorder(BorderFactory.createTitledBorder(" " + this.messages.getString("dialog.editwindow") + " "));
        
        lc = new LC();
        // Inner panels get insets of 5, or 2 on macOS; this one lc is shared by all three
        // sub-panels.
        lc = new LC().insets("5");
        
        if (platformIsMac)
        {
            lc = new LC().insets("2");
        }
        
        JPanel editWinPanel = new JPanel(new MigLayout(lc, columnConstraints, rowConstraints));
        editWinPanel.setBorder(BorderFactory.createTitledBorder(" " + this.messages.getString("dialog.options") + " "));

        this.wrapTextBox = new JCheckBox(this.messages.getString("cb.wrapTextInMsgEdit"));
        // The initial checks set here are overwritten by loadSettings at the end of the
        // constructor.
        this.wrapTextBox.setSelected(true);
        this.wrapTextBox.addActionListener(this);
        editWinPanel.add(this.wrapTextBox, "wrap");
        
        this.gutterBox = new JCheckBox(this.messages.getString("cb.showgutterinmsgedit"));
        this.gutterBox.setSelected(true);
        this.gutterBox.addActionListener(this);
        editWinPanel.add(this.gutterBox, "wrap");

        // Each sub-panel spans four columns and is followed by a paragraph gap.
        this.add(editWinPanel, "span 4, wrap para");
        
        JPanel csvViewerPanel = new JPanel(new MigLayout(lc, columnConstraints, rowConstraints));
        csvViewerPanel.setBorder(BorderFactory.createTitledBorder(" " + this.messages.getString("tp.tabs.csvviewer") + " "));
        
        this.firstRowNamesBox = new JCheckBox(this.messages.getString("menu.usefirstrowforcolumnnames"));
        this.firstRowNamesBox.setSelected(false);
        this.firstRowNamesBox.addActionListener(this);
        csvViewerPanel.add(this.firstRowNamesBox, "span 2, wrap");
        csvViewerPanel.add(new JLabel(this.messages.getString("dialog.fielddelimiter")));
        
        int fdIndex = 0;
        // Searches the table for the stored byte. If the byte equals CSV_DELIMITERS[2], the loop
        // stops at 2 and the combo opens on the third label; with no match, the loop ends with
        // fdIndex equal to the table length, and that value is passed on.
        byte standardFieldDelimiter = this.csvConfig.getCsvFieldDelimiter();
        
        for (fdIndex = 0; fdIndex < DelimiterDefaults.CSV_DELIMITERS.length; ++fdIndex)
        {
            if (DelimiterDefaults.CSV_DELIMITERS[fdIndex] == standardFieldDelimiter)               
                break;
        }
        
        this.fieldDelimiterBox = new QosComboBox(this.delimiterChoices, this, fdIndex);
        this.fieldDelimiterBox.setPreferredSize(new Dimension(70, 25));
        csvViewerPanel.add(this.fieldDelimiterBox);

        csvViewerPanel.add(new JLabel(this.messages.getString("dialog.recordseparator") + ":"));
        
        int rsIndex = 0;
        // Runs the same search over SEPARATORS_A for the CSV record separator.
        byte recordSeparator = this.csvConfig.getCsvRecordSeparator();
        
        for (rsIndex = 0; rsIndex < DelimiterDefaults.SEPARATORS_A.length; ++rsIndex)
        {
            if (DelimiterDefaults.SEPARATORS_A[rsIndex] == recordSeparator)               
                break;
        }
        
        this.recordSeparatorBox = new QosComboBox(this.recordSeparatorChoices, this, rsIndex);
        this.recordSeparatorBox.setPreferredSize(new Dimension(70, 25));
        csvViewerPanel.add(this.recordSeparatorBox);
        
        this.add(csvViewerPanel, "span 4, wrap para");
        
        JPanel fixedViewerPanel = new JPanel(new MigLayout(lc, columnConstraints, rowConstraints));
        fixedViewerPanel.setBorder(BorderFactory.createTitledBorder(" " + this.messages.getString("tp.tabs.fixviewer") + " "));
        
        this.fixedFirstRowNamesBox = new JCheckBox(this.messages.getString("menu.usefirstrowforcolumnnames"));
        this.fixedFirstRowNamesBox.setSelected(false);
        this.fixedFirstRowNamesBox.addActionListener(this);
        fixedViewerPanel.add(this.fixedFirstRowNamesBox, "span 2, wrap");
        fixedViewerPanel.add(new JLabel(this.messages.getString("dialog.fielddelimiter")));
        
        fdIndex = 0;
        // Reuses fdIndex and searches DELIMITERS_WITH_CTRL_1 for the fixed viewer's delimiter.
        byte fixedFieldDelimiter = this.csvConfig.getFixFieldDelimiter();
        
        for (fdIndex = 0; fdIndex < DelimiterDefaults.DELIMITERS_WITH_CTRL_1.length; ++fdIndex)
        {
            if (DelimiterDefaults.DELIMITERS_WITH_CTRL_1[fdIndex] == fixedFieldDelimiter)               
                break;
        }
        
        this.fixedFieldDelimiterBox = new QosComboBox(this.fixedDelimiterChoices, this, fdIndex);
        this.fixedFieldDelimiterBox.setPreferredSize(new Dimension(70, 25));
        fixedViewerPanel.add(this.fixedFieldDelimiterBox);

        fixedViewerPanel.add(new JLabel(this.messages.getString("dialog.recordseparator") + ":"));
        
        rsIndex = 0;
        // Reuses rsIndex and recordSeparator for the fixed viewer, searching SEPARATORS_B.
        recordSeparator = this.csvConfig.getFixRecordSeparator();

        for (rsIndex = 0; rsIndex < DelimiterDefaults.SEPARATORS_B.length; ++rsIndex)
        {
            if (DelimiterDefaults.SEPARATORS_B[rsIndex] == recordSeparator)               
                break;
        }
        
        // Shows the same labels as the CSV separator combo, but its positions map into
        // SEPARATORS_B.
        this.fixedRecordSeparatorBox = new QosComboBox(this.recordSeparatorChoices, this, rsIndex);
        this.fixedRecordSeparatorBox.setPreferredSize(new Dimension(70, 25));
        fixedViewerPanel.add(this.fixedRecordSeparatorBox);

        this.add(fixedViewerPanel, "span 4, wrap");

        // The button panel goes to the bottom trailing corner: x fraction 1.0 for left-to-right
        // and 0.0 for right-to-left.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            this.add(new DialogButtonPanel(this.owner, this, this.messages, listener),
                     "pos 1.0al " + buttonPosHeight);
        } else
        {
            this.add(new DialogButtonPanel(this.owner, this, this.messages, listener),
                     "pos 0.0al " + buttonPosHeight);
        }
        
        // Called once every widget exists.
        this.loadSettings();
        
        // The key listener is attached to the panel and to all eight inputs.
        this.addKeyListener(listener);
        this.wrapTextBox.addKeyListener(listener);
        this.gutterBox.addKeyListener(listener);
        this.firstRowNamesBox.addKeyListener(listener);
        this.fieldDelimiterBox.addKeyListener(listener);
        this.recordSeparatorBox.addKeyListener(listener);
        this.fixedFirstRowNamesBox.addKeyListener(listener);
        this.fixedFieldDelimiterBox.addKeyListener(listener);
        this.fixedRecordSeparatorBox.addKeyListener(listener);
        
        // Applied after every child is added so the mirroring reaches all of them.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            this.applyComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
        } else
        {
            this.applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
        }
    }
    
    //------------------------------------------------------------------------
    public boolean isValidInput()
    {
        return true;
    }
    
    //------------------------------------------------------------------------
    public void saveSettings()
    {
        // Editor flags go to UiSettings; WrapTextPanel reads the gutter flag when it is built.
        this.settings.setWrapTextInMsgEdit(this.wrapTextBox.isSelected());
        this.settings.setShowGutterInMsgEdit(this.gutterBox.isSelected());

        // Each selected index picks the byte at the same position in its table, so every combo
        // needs a selection within its table's range.
        this.csvConfig.setCsvFieldDelimiter(DelimiterDefaults.CSV_DELIMITERS[this.fieldDelimiterBox.getSelectedIndex()]);
        this.csvConfig.setCsvFirstRowColumnNames(this.firstRowNamesBox.isSelected());
        this.csvConfig.setCsvRecordSeparator(DelimiterDefaults.SEPARATORS_A[this.recordSeparatorBox.getSelectedIndex()]);
        this.csvConfig.setCsvFirstRowColumnNames(this.firstRowNamesBox.isSelected());

        // Bytes for the fixed viewer come from DELIMITERS_WITH_CTRL_1 and SEPARATORS_B.
        this.csvConfig.setFixFieldDelimiter(DelimiterDefaults.DELIMITERS_WITH_CTRL_1[this.fixedFieldDelimiterBox.getSelectedIndex()]);
        this.csvConfig.setFixFirstRowColumnNames(this.fixedFirstRowNamesBox.isSelected());
        this.csvConfig.setFixRecordSeparator(DelimiterDefaults.SEPARATORS_B[this.fixedRecordSeparatorBox.getSelectedIndex()]);
        this.csvConfig.setFixFirstRowColumnNames(this.fixedFirstRowNamesBox.isSelected());
    }
    
    //------------------------------------------------------------------------
    private void loadSettings()
    {
        // Checkbox states come from the stored settings and replace the defaults set in the
        // constructor.
        this.wrapTextBox.setSelected(this.settings.isWrapTextInMsgEdit());
        this.gutterBox.setSelected(this.settings.isShowGutterInMsgEdit());

        this.firstRowNamesBox.setSelected(this.csvConfig.isCsvFirstRowColumnNames());
        // Passes the stored byte value to setSelectedItem; the combo's starting position was
        // already chosen by the search in the constructor.
        this.fieldDelimiterBox.setSelectedItem(this.csvConfig.getCsvFieldDelimiter());
        this.recordSeparatorBox.setSelectedItem(this.csvConfig.getCsvRecordSeparator());
        this.fixedFirstRowNamesBox.setSelected(this.csvConfig.isFixFirstRowColumnNames());
        this.fixedFieldDelimiterBox.setSelectedItem(this.csvConfig.getFixFieldDelimiter());
        this.fixedRecordSeparatorBox.setSelectedItem(this.csvConfig.getFixRecordSeparator());
    }

    //------------------------------------------------------------------------
    private void resetToDefaults()
    {
        // Defaults are wrap and gutter on, and first-row names off.
        this.wrapTextBox.setSelected(true);
        this.gutterBox.setSelected(true);

        this.firstRowNamesBox.setSelected(false);
        // Index 0 selects the first label: cb.delimier.comma for the CSV field delimiter,
        // dialog.newline for both record separators and cb.delimier.soh for the fixed field
        // delimiter.
        this.fieldDelimiterBox.setSelectedIndex(0);
        this.recordSeparatorBox.setSelectedIndex(0);
        
        this.fixedFirstRowNamesBox.setSelected(false);
        this.fixedFieldDelimiterBox.setSelectedIndex(0);
        this.fixedRecordSeparatorBox.setSelectedIndex(0);
    }
    
    //------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent event)
    {
        String actionCmd = event.getActionCommand();
        
        // Only the "Default" command is handled; checkbox clicks also arrive here and do nothing.
        if (actionCmd.equals("Default"))
        {
            this.resetToDefaults();
            
            return;
        }
    }
}
