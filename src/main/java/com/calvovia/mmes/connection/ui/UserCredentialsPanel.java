/*
 * Builds the user credentials form of a dialog: user name, password, a prompt-for-password check
 * box and a ButtonPanel. setSettings loads a BrokerProfile, the getters read the values back, and
 * validatePassword rejects passwords longer than 32 characters with a warning dialog. Ticking the
 * prompt box disables the password field, both when the user clicks it and when a profile is
 * loaded.
 */
package com.calvovia.mmes.connection.ui;

import com.calvovia.common.gui.dialog.MessageDialog;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class UserCredentialsPanel extends JPanel implements ActionListener {

	private JTextField usernameField;
	private JPasswordField passwordField;
	private JCheckBox promptCheck;

	private JDialog dialog;
	private ResourceBundle bundle = null;

	/**
	 * User Credentials panel
	 * 
	 * @param dialog
	 * @param b
	 * @param kl
	 */
	public UserCredentialsPanel(JDialog dialog, ResourceBundle b, KeyListener kl) {
		this.dialog = dialog;
		this.bundle = b;

		// Only the button row height depends on this: 0.98al on macOS, 0.97al elsewhere.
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

		setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("lbl.usercredentials") + " "));

		JLabel usernameLabel = new JLabel(bundle.getString("lbl.username") + ": ");
		add(usernameLabel);

		usernameField = new JTextField("", 20);
		usernameField.addActionListener(this);
		add(usernameField, "wrap");

		JLabel passwordLabel = new JLabel(bundle.getString("pane.password") + ": ");
		add(passwordLabel);

		passwordField = new JPasswordField("", 20);
		passwordField.addActionListener(this);
		add(passwordField, "wrap");

		promptCheck = new JCheckBox(bundle.getString("cb.promptforpassword"));
		promptCheck.addActionListener(this);
		add(promptCheck, "span 2, wrap");

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			// The button panel is pinned right (1.0al) for left-to-right locales and left (0.0al)
			// otherwise.
			add(new ButtonPanel(dialog, this, bundle, kl), "pos 1.0al " + buttonAlign);
		} else {
			add(new ButtonPanel(dialog, this, bundle, kl), "pos 0.0al " + buttonAlign);
		}

		// The caller's KeyListener gets key events from each input control.
		usernameField.addKeyListener(kl);
		passwordField.addKeyListener(kl);
		promptCheck.addKeyListener(kl);
		
		// Applied after all children are added so the orientation reaches them too.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        } else {
        	this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	/**
	 * setSelected on a check box does not fire an ActionEvent, so the password field is enabled or
	 * disabled here directly instead of through actionPerformed.
	 */
	public void setSettings(BrokerProfile profile) {

		usernameField.setText(profile.userId);
		passwordField.setText(profile.password);

		promptCheck.setSelected(profile.promptForPassword);
		passwordField.setEnabled(!profile.promptForPassword);
	}

	public String getUsername() {
		// Trimmed, unlike getPassword, which keeps every character including spaces.
		return usernameField.getText().trim();
	}

	public String getPassword() {
		return new String(passwordField.getPassword());
	}

	public boolean isPromptForPassword() {
		return promptCheck.isSelected();
	}

	public boolean validatePassword() {
		boolean valid = true;

		// Counts the characters of the raw password, spaces included: 32 passes, 33 fails and
		// shows a warning, and an empty password passes.
		int value = passwordField.getPassword().length;
		if (value > 32) {
			valid = false;
			// The warning uses localized bundle strings, with the owning dialog as parent.
			new MessageDialog(this.dialog, this.bundle.getString("popup.passwordtoolong"), this.bundle.getString("popup.warning"), 
					JOptionPane.WARNING_MESSAGE, null);
		}

		return valid;
	}

	/**
	 * This method gets called when the user clicks the check box.
	 * 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		// Only the prompt check box matters here; Enter in the name or password field also arrives
		// here and is ignored.
		if (e.getSource() == promptCheck) {
			// The field tracks the box: ticked disables it and unticked enables it, matching what
			// setSettings does on load.
			if (promptCheck.isSelected()) {
				passwordField.setEnabled(false);
			} else {
				passwordField.setEnabled(true);
			}
		}
	}

}
