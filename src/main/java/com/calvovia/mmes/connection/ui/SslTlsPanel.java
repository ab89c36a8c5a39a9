/*
 * Builds the SSL/TLS form of a dialog: an on/off choice, one of five connection types, protocol
 * and PEM choices, certificate files, store names with passwords and a key pair password. Which
 * controls are usable depends on the on/off and type combos: actionPerformed reacts to them by
 * calling disableAll or applySslTypeState, and opens a DialogHelper for each Browse button. The
 * four file listener classes write the chosen path back into the package-private text fields,
 * reading the helper from fileChooser. setSettings loads a BrokerProfile and the getters read the
 * values back.
 */
package com.calvovia.mmes.connection.ui;

import com.calvovia.common.gui.dialogs.DialogHelper;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.common.gui.components.BorderUtil;
import com.calvovia.mmes.broker2.BrokerProfile;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class SslTlsPanel extends JPanel implements ActionListener {

	private JComboBox sslEnabledCombo;
	private JComboBox sslTypeCombo;
	
	private JLabel protocolLabel = null;
	private JComboBox protocolCombo;
	
	private JLabel pemLabel = null;
	private JComboBox pemCombo;

	private JLabel caFileLabel = null;
	/**
	 * Package-private, like the other path fields and fileChooser, because CaCertFileListener and
	 * its sibling listeners write the selected path into it.
	 */
	JTextField caFileField;

	private JLabel personalFileLabel = null;
	JTextField personalFileField;
	
	private JLabel trustStoreLabel = null;
	JTextField trustStoreField;

	private JLabel trustStorePasswordLabel = null;
	private JPasswordField trustStorePassword;

	private JLabel personalStoreLabel = null;
	JTextField personalStoreField;
	
	private JLabel personalStorePasswordLabel = null;
	private JPasswordField personalStorePassword;
	
	private JLabel keyPairPasswordLabel = null;
	private JPasswordField keyPairPassword;

	private JButton trustStoreBrowseButton;
	private JButton personalStoreBrowseButton;
	
	private JButton caFileBrowseButton;
	private JButton personalFileBrowseButton;
	
	private JDialog dialog;
	
	/**
	 * Replaced on every Browse click before open is called, so the listener created alongside it
	 * reads the selected file from the helper that was just opened.
	 */
	DialogHelper fileChooser;
	
	private ResourceBundle bundle = null;
	
	/**
	 * SSL / TLS panel
	 * 
	 * @param dialog
	 * @param b
	 * @param kl
	 */
	public SslTlsPanel(JDialog dialog, ResourceBundle b, KeyListener kl) {
		this.dialog = dialog;
		this.bundle = b;
		
		// Only the OS name prefix matters; macOS gets narrower path fields and a slightly lower
		// button row.
		boolean runningOnMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		
		String buttonAlign = "0.97al";
		if (runningOnMac) {
			buttonAlign = "0.98al";
		}
		
		// The small size is given to each Browse button: 70 by 25 when the user language is
		// English, 80 by 25 otherwise.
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
		
		Dimension yesNoSize = new Dimension();
		yesNoSize.setSize(45, 25);
		
		Dimension protocolSize = new Dimension();
		protocolSize.setSize(80, 25);
		
		Dimension sslTypeSize = new Dimension();
		sslTypeSize.setSize(300, 25);
		
		String labelSep = ": ";
		
		setBorder(BorderFactory.createTitledBorder(" " + this.bundle.getString("dialog.ssltls") + " "));
		
		JLabel sslEnabledLabel = new JLabel(this.bundle.getString("cb.enablessltls") + labelSep);
		add(sslEnabledLabel);
		
		// Index 0 is the yes label and index 1 the no label; isSslEnabled, isPemFormatted and
		// setSettings all rely on this order.
		String yesNoArr[] = { this.bundle.getString("button.yes"), this.bundle.getString("button.no") };
		
		sslEnabledCombo = new QosComboBox(yesNoArr, this, 1, yesNoSize);
		// The cast assumes the renderer is a JLabel; the same alignment step is repeated for each
		// combo below.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			((JLabel) sslEnabledCombo.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
		} else {
			((JLabel) sslEnabledCombo.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
		}
		add(sslEnabledCombo, "wrap para");
		
		BorderUtil.addSectionTitle(this, this.bundle.getString("dialog.typeofssltls"));
		
		// The array order defines the type indices 0 to 4 that applySslTypeState switches on and
		// that getSslType and setSettings exchange with BrokerProfile.sslType.
		String sslTypes[] = { this.bundle.getString("ssl.type.serveronly"),
				this.bundle.getString("ssl.type.cacertificateonly"),
				this.bundle.getString("ssl.type.trustedstore"),
				this.bundle.getString("ssl.type.selfsigned"),
				this.bundle.getString("ssl.type.trustedstorewithselfsigned") };
		sslTypeCombo = new QosComboBox(sslTypes, this, 0, sslTypeSize);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			((JLabel) sslTypeCombo.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
		} else {
			((JLabel) sslTypeCombo.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
		}
		add(sslTypeCombo, "span 5, wrap para");
		
		protocolLabel = new JLabel(this.bundle.getString("dialog.protocol") + labelSep);
		add(protocolLabel);
		
		// Built from BrokerProfile.protocols, so getProtocol can map the selected index back into
		// that same array.
		protocolCombo = new QosComboBox(BrokerProfile.protocols, this, 6, protocolSize);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			((JLabel) protocolCombo.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
		} else {
			((JLabel) protocolCombo.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
		}
		add(protocolCombo);
		
		pemLabel = new JLabel(this.bundle.getString("cb.pemformatted") + labelSep);
		add(pemLabel);
		
		pemCombo = new QosComboBox(new String[] { this.bundle.getString("button.yes"), this.bundle.getString("button.no") },
				this, 1, yesNoSize);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			((JLabel) pemCombo.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
		} else {
			((JLabel) pemCombo.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
		}
		add(pemCombo, "wrap para");

		BorderUtil.addSectionTitle(this, bundle.getString("lbl.cacertificate"));
		
		caFileLabel = new JLabel(bundle.getString("menu.file") + labelSep);
		add(caFileLabel);
		
		caFileField = new JTextField("", (runningOnMac ? 30 : 37));
		caFileField.addActionListener(this);
		add(caFileField, "span 3, growx");

		caFileBrowseButton = new JButton(bundle.getString("button.browse"));
		caFileBrowseButton.setToolTipText(bundle.getString("button.browse"));
		caFileBrowseButton.setPreferredSize(smallButtonDimension);
		caFileBrowseButton.addActionListener(this);
		add(caFileBrowseButton, "wrap para");
				
		BorderUtil.addSectionTitle(this, bundle.getString("lbl.personalcertificate"));
		
		personalFileLabel = new JLabel(bundle.getString("menu.file") + labelSep);
		add(personalFileLabel);
		
		personalFileField = new JTextField("", (runningOnMac ? 30 : 37));
		personalFileField.addActionListener(this);
		add(personalFileField, "span 3, growx");

		personalFileBrowseButton = new JButton(bundle.getString("button.browse"));
		personalFileBrowseButton.setToolTipText(bundle.getString("button.browse"));
		personalFileBrowseButton.setPreferredSize(smallButtonDimension);
		personalFileBrowseButton.addActionListener(this);
		add(personalFileBrowseButton, "wrap para");
		
		BorderUtil.addSectionTitle(this, bundle.getString("dialog.trustedcertstore"));
		
		trustStoreLabel = new JLabel(bundle.getString("dialog.storename") + labelSep);
		add(trustStoreLabel);
		
		trustStoreField = new JTextField("", (runningOnMac ? 30 : 37));
		trustStoreField.addActionListener(this);
		add(trustStoreField, "span 3, growx");
		
		trustStoreBrowseButton = new JButton(bundle.getString("button.browse"));
		trustStoreBrowseButton.setToolTipText(bundle.getString("button.browse"));
		trustStoreBrowseButton.setPreferredSize(smallButtonDimension);
		trustStoreBrowseButton.addActionListener(this);
		add(trustStoreBrowseButton, "wrap");
		
		trustStorePasswordLabel = new JLabel(bundle.getString("pane.password") + labelSep);
		add(trustStorePasswordLabel);
		
		trustStorePassword = new JPasswordField("", 10);
		trustStorePassword.addActionListener(this);
		add(trustStorePassword, "wrap para");
		
		BorderUtil.addSectionTitle(this, bundle.getString("dialog.personalcertstore"));
		
		personalStoreLabel = new JLabel(bundle.getString("dialog.storename") + labelSep);
		add(personalStoreLabel);
		
		personalStoreField = new JTextField("", (runningOnMac ? 30 : 37));
		personalStoreField.addActionListener(this);
		add(personalStoreField, "span 3, growx");
		
		personalStoreBrowseButton = new JButton(bundle.getString("button.browse"));
		personalStoreBrowseButton.setToolTipText(bundle.getString("button.browse"));
		personalStoreBrowseButton.setPreferredSize(smallButtonDimension);
		personalStoreBrowseButton.addActionListener(this);
		add(personalStoreBrowseButton, "wrap");
		
		personalStorePasswordLabel = new JLabel(bundle.getString("pane.password") + labelSep);
		add(personalStorePasswordLabel);
		
		personalStorePassword = new JPasswordField("", 10);
		personalStorePassword.addActionListener(this);
		add(personalStorePassword, "wrap para");
		
		BorderUtil.addSectionTitle(this, bundle.getString("lbl.personalkeypairpwd"));
		
		keyPairPasswordLabel = new JLabel(bundle.getString("pane.password") + labelSep);
		add(keyPairPasswordLabel);
		
		keyPairPassword = new JPasswordField("", 10);
		keyPairPassword.addActionListener(this);
		add(keyPairPassword, "wrap");
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			// The button panel is pinned to the right edge (1.0al) for left-to-right locales and
			// to the left edge (0.0al) otherwise, near the bottom per buttonAlign.
			add(new ButtonPanel(dialog, this, bundle, kl), "pos 1.0al " + buttonAlign);
		} else {
			add(new ButtonPanel(dialog, this, bundle, kl), "pos 0.0al " + buttonAlign);
		}
		
		// The caller's KeyListener receives key events from these controls.
		sslEnabledCombo.addKeyListener(kl);
		protocolCombo.addKeyListener(kl);
		trustStoreField.addKeyListener(kl);
		trustStorePassword.addKeyListener(kl);
		personalStoreField.addKeyListener(kl);
		personalStorePassword.addKeyListener(kl);
		trustStoreBrowseButton.addKeyListener(kl);
		personalStoreBrowseButton.addKeyListener(kl);
		
		// Must run after every label, field and button exists, since disableAll touches them all.
		// The form therefore starts with everything but the on/off choice and the button panel
		// disabled.
		disableAll();
		
		// Applied last so the orientation cascades to every component added above.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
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
		// Booleans map to index 0 for true (yes) and 1 for false (no). The on/off combo is set
		// before the type combo, so if these selections reach actionPerformed, the type branch
		// already sees the profile's on/off value.
		sslEnabledCombo.setSelectedIndex(profile.sslEnabled ? 0 : 1);
		
		// profile.sslType must be 0 to 4, matching the sslTypes order.
		sslTypeCombo.setSelectedIndex(profile.sslType);
		
		// Selected by value, not index; for a non-editable combo, a value not among its items
		// leaves the current selection unchanged.
		protocolCombo.setSelectedItem(profile.tlsProtocol);
		
		pemCombo.setSelectedIndex(profile.pemFormatted ? 0 : 1);
		
		caFileField.setText(profile.caFile);
		
		personalFileField.setText(profile.personalFile);
		
		trustStoreField.setText(profile.trustStore);
		// JPasswordField.setText takes the stored string; the getters below rebuild a String from
		// the returned char array.
		trustStorePassword.setText(profile.trustStorePassword);
		
		personalStoreField.setText(profile.personalStore);
		personalStorePassword.setText(profile.personalStorePassword);
		
		keyPairPassword.setText(profile.keyPairPassword);
	}
	
	public boolean isSslEnabled() {
		// True only for the first (yes) entry; no and an empty selection (-1) both give false.
		if (sslEnabledCombo.getSelectedIndex() == 0) {
			return true;
		}
		return false;
	}
	
	public int getSslType() {
		return sslTypeCombo.getSelectedIndex();
	}
	
	public String getProtocol() {
		// Relies on the combo listing BrokerProfile.protocols in the same order, since it was
		// built from that array.
		return BrokerProfile.protocols[protocolCombo.getSelectedIndex()];
	}
	
	public boolean isPemFormatted() {
		if (pemCombo.getSelectedIndex() == 0) {
			return true;
		}
		return false;
	}
	
	public String getCaFile() {
		// Path getters trim surrounding whitespace; the password getters below do not, so spaces
		// in a password are kept.
		return caFileField.getText().trim();
	}
	
	public String getPersonalFile() {
		return personalFileField.getText().trim();
	}
	
	public String getTrustStore() {
		return trustStoreField.getText().trim();
	}
	
	public String getTrustStorePassword() {
		return new String (trustStorePassword.getPassword());
	}
	
	public String getPersonalStore() {
		return personalStoreField.getText().trim();
	}
	
	public String getPersonalStorePassword() {
		return new String (personalStorePassword.getPassword());
	}
	
	public String getKeyPairPassword() {
		return new String (keyPairPassword.getPassword());
	}
	
	/**
	 * The panel is always complete
	 * @return true
	 */
	public boolean isComplete() {
		return true;
	}
	
	/**
	 * Turns off every dependent label and control but leaves the on/off combo alone, so SSL/TLS
	 * can still be switched on again; applySslTypeState starts from this all-off state.
	 */
	private void disableAll() {
		sslTypeCombo.setEnabled(false);
		
		protocolLabel.setEnabled(false);
		protocolCombo.setEnabled(false);
		
		pemLabel.setEnabled(false);
		pemCombo.setEnabled(false);

		caFileLabel.setEnabled(false);
		caFileField.setEnabled(false);

		personalFileLabel.setEnabled(false);
		personalFileField.setEnabled(false);

		trustStoreLabel.setEnabled(false);
		trustStoreField.setEnabled(false);
		
		trustStorePasswordLabel.setEnabled(false);
		trustStorePassword.setEnabled(false);
		
		personalStoreLabel.setEnabled(false);
		personalStoreField.setEnabled(false);
		
		personalStorePasswordLabel.setEnabled(false);
		personalStorePassword.setEnabled(false);
		
		keyPairPasswordLabel.setEnabled(false);
		keyPairPassword.setEnabled(false);

		trustStoreBrowseButton.setEnabled(false);
		personalStoreBrowseButton.setEnabled(false);
		
		caFileBrowseButton.setEnabled(false);
		personalFileBrowseButton.setEnabled(false);
	}
	
	/**
	 * This method gets called when the user selects something in a combobox.
	 * 
	 * @param e event
	 */
	public void actionPerformed(ActionEvent e) {
		// An identity comparison on the source picks the branch. Events from other controls, such
		// as Enter in a text field or a protocol or PEM choice, match no branch and are ignored.
		Object source = e.getSource();
		
		if (source == sslEnabledCombo) {
			// SSL/TLS Enabled combo box selection
			if (sslEnabledCombo.getSelectedIndex() == 0) {
				// Choosing yes rebuilds the enabled set from the current type; choosing no turns
				// every dependent control off.
				applySslTypeState();
			} else {
				disableAll();
			}
		}
		else if (source == sslTypeCombo) {
			// SSL/TLS Type combo box selection
			if (sslEnabledCombo.getSelectedIndex() == 0) {
				// A type change only updates the form while SSL/TLS is on; while it is off, the
				// controls stay disabled.
				applySslTypeState();
			}
		}
		else if (source == trustStoreBrowseButton) {
			// Browse button
			fileChooser = new DialogHelper(this.dialog, new TrustStoreFileListener(this));
			// open comes after fileChooser is assigned, so TrustStoreFileListener reads the
			// selected file from this same helper; the start location is a File built from the
			// field's trimmed text.
			fileChooser.open(new File(trustStoreField.getText().trim()));
		}
		else if (source == personalStoreBrowseButton) {
			// Browse button
			fileChooser = new DialogHelper(this.dialog, new PersonalStoreFileListener(this));
			// Each Browse branch follows the same pattern, pairing a new helper with the listener
			// that writes to its matching field.
			fileChooser.open(new File(personalStoreField.getText().trim()));
		}
		else if (source == caFileBrowseButton) {
			// Browse button
			fileChooser = new DialogHelper(this.dialog, new CaCertFileListener(this));
	    	fileChooser.open(new File(caFileField.getText().trim()));
		}
		else if (source == personalFileBrowseButton) {
			// Browse button
	    	fileChooser = new DialogHelper(this.dialog, new PersonalCertFileListener(this));
	    	fileChooser.open(new File(personalFileField.getText().trim()));
		}
	}
	
	/**
	 * Resets to the all-off state, then re-enables the type and protocol controls plus the group
	 * the selected type needs. For example, switching from type 3 to type 2 first clears the
	 * personal certificate and store controls, then turns on only the trusted store name, password
	 * and Browse button.
	 */
	private void applySslTypeState() {
		disableAll();
		sslTypeCombo.setEnabled(true);
		
		protocolLabel.setEnabled(true);
		protocolCombo.setEnabled(true);
		
		switch (sslTypeCombo.getSelectedIndex()) {
		case 0:
			// server only: nothing to enable
			break;
		
		case 1:
			// CA certificate only
		    caFileLabel.setEnabled(true);
		    caFileField.setEnabled(true);
		    caFileBrowseButton.setEnabled(true);
			break;
			
		case 2:
			// trusted store
		    trustStoreLabel.setEnabled(true);
			trustStoreField.setEnabled(true);
			
			trustStorePasswordLabel.setEnabled(true);
			trustStorePassword.setEnabled(true);

			trustStoreBrowseButton.setEnabled(true);
			break;
						
		// Self-signed enables PEM, the CA file, the personal file and the personal store with its
		// password, but not the key pair password.
		case 3:
			// self-signed
			pemLabel.setEnabled(true);
			pemCombo.setEnabled(true);
			
		    caFileLabel.setEnabled(true);
			caFileField.setEnabled(true);
			
			caFileBrowseButton.setEnabled(true);
			
			personalFileLabel.setEnabled(true);
			personalFileField.setEnabled(true);
			
			personalFileBrowseButton.setEnabled(true);
			
			personalStoreLabel.setEnabled(true);
			personalStoreField.setEnabled(true);
			
			personalStorePasswordLabel.setEnabled(true);
			personalStorePassword.setEnabled(true);
			
			personalStoreBrowseButton.setEnabled(true);
			break;
			
		// Unlike type 3, this type enables the trusted store and the key pair password, but
		// neither certificate file.
		case 4:
			// trusted store with self-signed
			pemLabel.setEnabled(true);
			pemCombo.setEnabled(true);

			trustStoreLabel.setEnabled(true);
			trustStoreField.setEnabled(true);
			
			trustStorePasswordLabel.setEnabled(true);
			trustStorePassword.setEnabled(true);

			trustStoreBrowseButton.setEnabled(true);
			
			personalStoreLabel.setEnabled(true);
			personalStoreField.setEnabled(true);
			
			personalStorePasswordLabel.setEnabled(true);
			personalStorePassword.setEnabled(true);
			
			personalStoreBrowseButton.setEnabled(true);
			
			keyPairPasswordLabel.setEnabled(true);
			keyPairPassword.setEnabled(true);
			break;
			
		// Reached only if the selected index is outside 0 to 4, such as -1 with no selection; the
		// form is left with just the type and protocol controls enabled.
		default:
			DebugLog.error("error with _typeOfSSL_CB");
			break;
		}
	}
	
}
