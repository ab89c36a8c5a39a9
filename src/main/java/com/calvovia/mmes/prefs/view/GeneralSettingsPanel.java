/*
 * Builds the general tab of a settings dialog: a separate-JVM checkbox, a read-only settings
 * directory with a browse button, two font size combos, and proxy enable, host and port. The
 * widgets are filled from UiSettings, AppSettings and ProxySettings, and saveSettings writes the
 * pending values back. isValidProxy checks the proxy fields on request. The panel is its own
 * ActionListener for the proxy checkbox, the browse button and the "Default" command; browsing
 * goes through openFileChooser to FileChooserListener, which writes the chosen path into
 * settingsDirField. The layout is mirrored for right-to-left locales.
 */
package com.calvovia.mmes.prefs.view;

import com.calvovia.common.gui.components.BorderUtil;
import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.common.gui.dialogs.DialogHelper;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.prefs.ProxySettings;
import com.calvovia.common.gui.util.TextWidthCalculator;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class GeneralSettingsPanel extends JPanel
                                  implements ActionListener
{
    private JCheckBox startJvmBox;
    /**
     * Package access lets FileChooserListener fill it; the user cannot type here, so the path
     * comes from settings, the chooser or a reset.
     */
    JTextField settingsDirField;
    private JButton browseButton;
    
    private JComboBox fixedWidthBox;
    private JComboBox variableWidthBox;
    
    private JCheckBox proxyEnabledBox;
    private JTextField proxyHostField;
    private JTextField proxyPortField;
    
    private UiSettings settings;
    
    /**
     * Holds the variable and fixed font sizes.
     */
    private AppSettings fontConfig;
    /**
     * Holds the proxy enabled flag, host and port.
     */
    private ProxySettings proxyConfig;
    
    /**
     * Parent for the error dialog, the file chooser and the button panel.
     */
    private JDialog owner;

    /**
     * Replaced by a new chooser on each browse; package access lets FileChooserListener read the
     * selection.
     */
    DialogHelper fileChooser;
    
    private ResourceBundle messages = null;
    
    //------------------------------------------------------------------------
    public GeneralSettingsPanel(JDialog modalParent,
                                ResourceBundle messages,
                                KeyListener listener)
    {
        super();
        
        this.owner = modalParent;
        this.messages = messages;
        
        // On macOS the button row sits slightly lower: 0.98 of the panel height instead of 0.97,
        // given as a MigLayout alignment fraction.
        boolean platformIsMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
        String buttonPosHeight = "0.97al";
        if (platformIsMac)
            buttonPosHeight = "0.98al";        

        this.settings = new UiSettings();
        this.fontConfig = new AppSettings(MMES.class);
        this.proxyConfig = new ProxySettings(MMES.class);
        
        // The browse button is the label's text width plus 55, with a minimum of 90; a 30-pixel
        // label gives 85, which is raised to 90, and a 50-pixel label gives 105.
        int buttonWidth = TextWidthCalculator.getTextWidth(this.messages.getString("button.browse"), new JButton());
        buttonWidth = buttonWidth + 55;
        if (buttonWidth < 90)
            buttonWidth = 90;
        Dimension buttonSize = new Dimension(buttonWidth, 25);
        
        LC lc = new LC();
        AC columnConstraints = new AC();
        AC rowConstraints = new AC();
        this.setLayout(new MigLayout(lc, columnConstraints, rowConstraints));
        this.setBorder(BorderFactory.createTitledBorder(" " + this.messages.getString("tp.tabs.general") + " "));

        this.startJvmBox = new JCheckBox(this.messages.getString("cb.starttooljvm"));
        this.add(this.startJvmBox, "span 4, wrap");
        
        this.add(new JLabel(this.messages.getString("dialog.settingsdirectory") + ":"), "span 4, wrap");
        
        this.settingsDirField = new JTextField("", 40);
        this.settingsDirField.setEditable(false);
        this.add(this.settingsDirField, "span 6, growx");
        
        this.browseButton = new IconButton(this.messages.getString("button.browse"), this, "images/16/tree.gif", buttonSize, true, "Browse");
        this.add(this.browseButton, "wrap para");
        
        BorderUtil.addSeparator(this, this.messages.getString("lbl.font.sizes"));
        this.add(new JLabel(this.messages.getString("lbl.variable.width") + ":"));

        // Both size lists hold strings, so loadSettings converts stored sizes to text and
        // saveSettings parses them back to int.
        this.variableWidthBox = new QosComboBox(new String[] { "10", "11", "12", "14", "16", "18", "20", "22", "24" }, this, 0);
        this.variableWidthBox.setPreferredSize(new Dimension(50, 25));
        this.add(this.variableWidthBox);
        
        this.add(new JLabel(this.messages.getString("lbl.fixed.width") + ":"));

        this.fixedWidthBox = new QosComboBox(new String[] { "10", "11", "12", "14", "16", "18", "20", "22", "24" }, this, 0);
        this.fixedWidthBox.setPreferredSize(new Dimension(50, 25));
        this.add(this.fixedWidthBox, "wrap para");
        
        BorderUtil.addSeparator(this, this.messages.getString("dialog.networkingproperties"));
        
        this.proxyEnabledBox = new JCheckBox(this.messages.getString("dialog.enableproxy"));
        // Toggling this checkbox locks or unlocks the host and port fields through
        // actionPerformed.
        this.proxyEnabledBox.addActionListener(this);
        this.add(this.proxyEnabledBox, "span 4, wrap");
        
        this.add(new JLabel(this.messages.getString("dialog.proxyhost")));

        this.proxyHostField = new JTextField("", 32);
        // The proxy fields start read-only; loadSettings unlocks them when the stored proxy flag
        // is on.
        this.proxyHostField.setEditable(false);
        this.add(this.proxyHostField, "span 6, wrap");
        
        this.add(new JLabel(this.messages.getString("dialog.proxyport")));

        this.proxyPortField = new JTextField("", 6);
        this.proxyPortField.setEditable(false);
        // Port digits align to the trailing edge: right in left-to-right locales, left otherwise.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
            this.proxyPortField.setHorizontalAlignment(JTextField.RIGHT);
        else
            this.proxyPortField.setHorizontalAlignment(JTextField.LEFT);
        this.add(this.proxyPortField, "wrap");
        
        // The button panel is pinned to the bottom trailing corner: horizontal 1.0 for
        // left-to-right and 0.0 for right-to-left.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            this.add(new DialogButtonPanel(this.owner, this, this.messages, listener),
                     "pos 1.0al " + buttonPosHeight);
        } else
        {
            this.add(new DialogButtonPanel(this.owner, this, this.messages, listener),
                     "pos 0.0al " + buttonPosHeight);
        }
        
        // Runs after all widgets exist, because it sets every one of them.
        this.loadSettings();
        
        // The key listener goes only on the panel and the first three inputs; the combos and proxy
        // widgets do not get it.
        this.addKeyListener(listener);
        this.startJvmBox.addKeyListener(listener);
        this.settingsDirField.addKeyListener(listener);
        this.browseButton.addKeyListener(listener);
        
        // Applied last so the orientation reaches every child added above.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            this.applyComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
        } else
        {
            this.applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
        }
    }
    
    //------------------------------------------------------------------------
    public boolean isValidProxy()
    {
        boolean isValid = true;
        
        // With the proxy disabled the fields are not checked and the result is true.
        if (this.proxyEnabledBox.isSelected())
        {
            // Only empty text fails here; a port such as "abc" passes and is later saved as 80.
            if (this.proxyHostField.getText() == null || "".equals(this.proxyHostField.getText()) ||
                this.proxyPortField.getText() == null || "".equals(this.proxyPortField.getText()))
            {
                isValid = false;
                
                // Reports the failure through a MessageDialog owned by the parent dialog, naming
                // both fields under the popup.error title.
                new MessageDialog(this.owner,
                                  this.messages.getString("dialog.proxyhost") + " / " +
                                            this.messages.getString("dialog.proxyport"),
                                                this.messages.getString("popup.error"), 
                                                JOptionPane.ERROR_MESSAGE, null);
            }
        }
        
        return isValid;
    }
    
    //------------------------------------------------------------------------
    public void saveSettings()
    {
        this.settings.setSeparateJVM(this.startJvmBox.isSelected());
        this.settings.setSettingsDirectory(this.settingsDirField.getText());
        
        // The selected items are the size strings, so "14" is stored as 14.
        this.fontConfig.setVariableFontSize(Integer.parseInt((String) this.variableWidthBox.getSelectedItem()));
        this.fontConfig.setFixedFontSize(Integer.parseInt((String) this.fixedWidthBox.getSelectedItem()));
        
        this.proxyConfig.setProxyEnabled(this.proxyEnabledBox.isSelected());
        // The host is trimmed, so " myhost " is stored as "myhost".
        this.proxyConfig.setProxyHost(this.proxyHostField.getText().trim());
        
        // Empty or unparseable port text falls back to 80: "8080 " trims and parses to 8080, and
        // "" gives 80.
        int port = 80;
        try 
        { 
            port = Integer.parseInt(this.proxyPortField.getText().trim()); 
        } catch(NumberFormatException nfe)
        { 
            port = 80;
        }
        this.proxyConfig.setProxyPort(port);
    }
    
    //------------------------------------------------------------------------
    private void loadSettings()
    {
        this.startJvmBox.setSelected(this.settings.isSeparateJVM());
        this.settingsDirField.setText(this.settings.getSettingsDirectory());
        
        // Sizes become strings so they can equal the combo's string items; for example, 12 becomes
        // "12".
        this.variableWidthBox.setSelectedItem(this.fontConfig.getVariableFontSize() + "");
        this.fixedWidthBox.setSelectedItem(this.fontConfig.getFixedFontSize() + ""); 
        
        this.proxyEnabledBox.setSelected(this.proxyConfig.isProxyEnabled());
        this.proxyHostField.setText(this.proxyConfig.getProxyHost());
        // The port is shown as decimal text and parsed back by saveSettings.
        this.proxyPortField.setText(this.proxyConfig.getProxyPort() + "");
        
        // Host and port are unlocked only when the stored proxy flag is on; otherwise they stay
        // read-only as built.
        if (this.proxyEnabledBox.isSelected())
        {
            this.proxyHostField.setEditable(true);
            this.proxyPortField.setEditable(true);
        }
    }

    //------------------------------------------------------------------------
    private void resetToDefaults()
    {
        this.startJvmBox.setSelected(false);
        // The default directory is the user's home, plus the platform separator and a fixed folder
        // name.
        this.settingsDirField.setText(System.getProperty("user.home") + 
                System.getProperty("file.separator") + "ExampleVendor");
        this.variableWidthBox.setSelectedItem("12");
        this.fixedWidthBox.setSelectedItem("12");
        this.proxyEnabledBox.setSelected(false);
        // The fields are locked first; the text is still replaced afterwards, because setText
        // works whether or not a field is editable.
        this.setProxyFieldsEditable(false);
        this.proxyHostField.setText("");
        this.proxyPortField.setText("80");
    }
    
    //------------------------------------------------------------------------
    private void setProxyFieldsEditable(boolean onoff)
    {
        this.proxyHostField.setEditable(onoff);
        this.proxyPortField.setEditable(onoff);
    }
    
    //------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        String actionCmd = event.getActionCommand(); 
        
        // The proxy checkbox is matched by source first, the reset request by its "Default"
        // command, and the browse button by source; any other event does nothing.
        if (source == this.proxyEnabledBox)
        {
            this.setProxyFieldsEditable(this.proxyEnabledBox.isSelected());
            
            return;
        } else
        if (actionCmd.equals("Default"))
        {
            this.resetToDefaults();
            
            return;
        } else
        if (source == this.browseButton)
        {
            this.openFileChooser();
            
            return;
        }
    }

    //-------------------------------------------------------------------------
    private void openFileChooser()
    {
        // A fresh chooser is created each time, wired to a FileChooserListener that copies the
        // selection into settingsDirField.
        this.fileChooser = new DialogHelper(this.owner, new FileChooserListener(this));
        
        // Starts in the stored settings directory, not in the text currently shown in the field.
        this.fileChooser.setCurrentDirectory(new File(this.settings.getSettingsDirectory()));
        // Limits the view to directories and files named BrokerInfo.db.
        this.fileChooser.setFileFilter(new BrokerInfoFileFilter(this));
    }
}
