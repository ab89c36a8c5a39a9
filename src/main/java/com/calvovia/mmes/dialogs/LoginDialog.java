package com.calvovia.mmes.dialogs;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * This class provides a dialog window for logging in.
 * 
 */
public class LoginDialog extends JDialog implements ActionListener
{
	/**
	 * These fields are package-private so LoginDialogKeyListener can compare key event sources
	 * against them.
	 */
	JTextField userIdField = null;
	JPasswordField passwordField = null;
	private JTextField brokerField = null;
	private JTextField connectionNameField = null;
	
	JButton okButton;
	JButton cancelButton;

	// 1 when confirmed, 0 when cancelled
	private int result = 0;
	private Window owner;
	private ResourceBundle resourceBundle = null;

	/**
	 * Creates the login dialog
	 * 
	 * @param title
	 *            the title to the dialog frame
	 * @param owner
	 *            (null if no owner)
	 */
	public LoginDialog(String title, ResourceBundle resourceBundle, Window owner)
	{
		// Application modal: the caller blocks until the dialog is hidden, then reads getResult
		// and the fields.
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);

		this.owner = owner;
		this.resourceBundle = resourceBundle;

		setTitle(title);

		setSize(500, 300);

		Dimension buttonSize = new Dimension();
		Dimension wbuttonSize = new Dimension();

		// User languages other than English get buttons 10 pixels wider, e.g. 80x25 instead of
		// 70x25.
		if ("en".equalsIgnoreCase(System.getProperty("user.language")))
		{
			buttonSize.setSize(70, 25);
			wbuttonSize.setSize(90, 25);
		}
		else
		{
			buttonSize.setSize(80, 25);
			wbuttonSize.setSize(100, 25);
		}

		LC lc = new LC();
		lc.debug(0);

		AC colAC = new AC();

		AC rowAC = new AC();

		setLayout(new MigLayout(lc, colAC, rowAC));

		// add title label with a horizontal graphical separator
		JLabel titleLabel = new JLabel(this.resourceBundle.getString("lbl.userinfo"), SwingConstants.LEADING);
		titleLabel.setForeground(new Color(0, 70, 213));
		// "span, split 2" puts the title and separator in one row across all columns, and the
		// separator grows to fill the rest.
		add(titleLabel, "gapbottom 1, span, split 2, aligny center"); //$NON-NLS-1$
		add(new JSeparator(), "gapleft rel, growx"); //$NON-NLS-1$

		// add userid label
		JLabel jLabel = new JLabel(this.resourceBundle.getString("dialog.userid") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		add(jLabel);

		// add userid text box
		userIdField = new JTextField(25);
		add(userIdField, "span 2, wrap"); //$NON-NLS-1$

		// add password label
		jLabel = new JLabel(this.resourceBundle.getString("pane.password") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		add(jLabel);

		// add password text box
		passwordField = new JPasswordField(25);
		add(passwordField, "span 2, wrap para"); //$NON-NLS-1$

		// add title label with a horizontal graphical separator
		titleLabel = new JLabel(this.resourceBundle.getString("lbl.brkrinfo"), SwingConstants.LEADING);
		titleLabel.setForeground(new Color(0, 70, 213));
		add(titleLabel, "gapbottom 1, span, split 2, aligny center"); //$NON-NLS-1$
		add(new JSeparator(), "gapleft rel, growx"); //$NON-NLS-1$

		// add broker label
		jLabel = new JLabel(this.resourceBundle.getString("dialog.mqttbroker") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		add(jLabel);
		
		// add broker text box
		brokerField = new JTextField(25);
		// Broker and connection name are display-only and are filled through setValues.
		brokerField.setEditable(false);
		add(brokerField, "span 2, wrap"); //$NON-NLS-1$

		// add connection name label
		jLabel = new JLabel(this.resourceBundle.getString("pane.connectionname") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		add(jLabel);
		
		// add connection name text box
		connectionNameField = new JTextField(25);
		connectionNameField.setEditable(false);
		add(connectionNameField, "span 2, wrap"); //$NON-NLS-1$

		LC bLC = new LC();
		bLC.insets("2"); //$NON-NLS-1$
		
		JPanel buttonPanel = new JPanel(new MigLayout(bLC, new AC(), new AC()));
	
		okButton = new JButton(this.resourceBundle.getString("button.ok")); //$NON-NLS-1$
		okButton.setToolTipText(this.resourceBundle.getString("button.ok"));
		okButton.setPreferredSize(buttonSize);
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		
		cancelButton = new JButton(this.resourceBundle.getString("button.cancel")); //$NON-NLS-1$
		cancelButton.setToolTipText(this.resourceBundle.getString("button.cancel"));
		cancelButton.setPreferredSize(buttonSize);
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		
		add(buttonPanel, "skip, right");
		
		// One listener on the dialog and its fields handles Escape and Enter.
		LoginDialogKeyListener kl = new LoginDialogKeyListener(this);
		addKeyListener(kl);
		userIdField.addKeyListener(kl);
		passwordField.addKeyListener(kl);
		brokerField.addKeyListener(kl);
		connectionNameField.addKeyListener(kl);
		cancelButton.addKeyListener(kl);

		// Closing through the window frame counts as cancel.
		addWindowListener(new LoginDialogWindowListener(this));

		// Orientation is applied after all components are added so it reaches every child.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		// pack replaces the earlier 500x300 size with the layout's preferred size.
		pack();

		// default the position of this dialog
		if (owner != null)
		{
			setLocationRelativeTo(owner);
		}
	}

	/**
	 * Set all fields in the dialog
	 */
	public void setValues(String userid, String broker, String connectionName)
	{
		userIdField.setText(userid);
		brokerField.setText(broker);
		connectionNameField.setText(connectionName);
		// When a user id is already filled in, focus goes to the password field.
		if (userid != null && !"".equals(userid))
		{
			passwordField.requestFocus();
		}
	}

	/**
	 * Gets the result of the login dialog: 1 if confirmed, 0 if cancelled.
	 */
	public int getResult()
	{
		return result;
	}

	/**
	 * Gets the trimmed userId string that was entered in the dialog.
	 */
	public String getUserId()
	{
		return userIdField.getText().trim();
	}

	/**
	 * Gets the trimmed password string that was entered in the dialog.
	 */
	public String getPassword()
	{
		// Leading and trailing whitespace is removed, so a returned password never begins or ends
		// with spaces.
		return new String(passwordField.getPassword()).trim();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == okButton)
		{
			// Invalid input leaves the dialog open and result unchanged.
			if (confirm())
			{
				// nothing
			}
		}
		else if (source == cancelButton)
		{
			cancel();
		}
	}
	
	/**
	 * Sets result to 1 and hides the dialog only when both fields are non-blank; returns whether
	 * that happened.
	 */
	final boolean confirm()
	{
		boolean ok = false;
		if (isInputValid())
		{
			ok = true;
			result = 1;
			hideDialog();
		}
		return ok;
	}
	
	/**
	 * Always sets result to 0 and hides the dialog, whatever was typed.
	 */
	final void cancel()
	{
		result = 0;
		hideDialog();
	}
	
	private boolean isInputValid()
	{
		boolean rc = false;
		
		char[] password = passwordField.getPassword();
		// Both user id and password must be non-blank after trimming; a password of only spaces is
		// rejected.
		if (!"".equals(userIdField.getText().trim()) && !"".equals(new String(password).trim()))
		{
			rc = true;
		}

		return rc;
	}

	private void hideDialog()
	{
		// Hiding without disposing lets the caller read the fields after the modal call returns.
		setVisible(false);
	}
}
