package com.calvovia.common.gui.dialog.register;

import com.calvovia.AppResources;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.info.ProductInfo;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.common.license.MachineId;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Registration window: the user enters name, e-mail, company and the licence key. The key is
 * checked with LicenseChecker against the name and this machine's id (shown so that the user can
 * quote it when buying a key) and the result is shown. Only a good key is stored, with the name,
 * e-mail and company, into the LicenseConfig; it closes the window, after which the thank-you
 * listener runs. There is no online registration. The window is not modal (the preferences it can
 * open are owned by the same frame), but it disables its owner while open.
 * Closing it always calls the close listener. Call the setters, then build(), then setVisible(true).
 * The settings directory is accepted for the callers' signature; the licence lives in the
 * LicenseConfig.
 */
public class RegistrationDialog extends JDialog
{
	private final String productTitle;
	private final String productCode;
	private final String version;
	private final LicenseConfig cfg;
	private final ProductInfo info;
	private final String iconPath;
	private final Frame owner;
	private final ResourceBundle bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	private final JTextField nameField = new JTextField(30);
	private final JTextField emailField = new JTextField(30);
	private final JTextField companyField = new JTextField(30);
	private final JTextField keyField = new JTextField(30);
	private ActionListener thankYouListener;
	private ActionListener preferencesListener;
	private ActionListener closeListener;
	private boolean registered;

	/**
	 * @param productCode product name handed to the licence check, e.g. "MMES"
	 * @param iconPath image resolved against AppResources, e.g. "images/mmes.png"
	 */
	public RegistrationDialog(String productTitle, String productCode, String version, LicenseConfig cfg, String settingsDir, ProductInfo info,
			String iconPath, Frame owner)
	{
		super(owner, false);
		DebugLog.log("");
		this.productTitle = productTitle;
		this.productCode = productCode;
		this.version = version;
		this.cfg = cfg;
		this.info = info;
		this.iconPath = iconPath;
		this.owner = owner;
	}

	/** Called after a key was accepted and stored. */
	public void setThankYouListener(ActionListener listener)
	{
		thankYouListener = listener;
	}

	/** Opens the preferences; without it the dialog has no preferences button. */
	public void setPreferencesListener(ActionListener listener)
	{
		preferencesListener = listener;
	}

	/** Called whenever the dialog closes, after the thank-you listener. */
	public void setCloseListener(ActionListener listener)
	{
		closeListener = listener;
	}

	public void build()
	{
		DebugLog.log("");
		ImageIcon icon = new ImageIcon(AppResources.class.getResource(iconPath));
		setTitle(productTitle + " " + version);
		setIconImage(icon.getImage());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		nameField.setText(cfg.getName());
		emailField.setText(cfg.getEmail());
		companyField.setText(cfg.getCompany());
		keyField.setText(cfg.getKey());
		JTextField machineField = new JTextField(MachineId.getId(), 30);
		machineField.setEditable(false);

		JLabel productLabel = new JLabel(info.getName() + " " + info.getVersion());
		productLabel.setFont(productLabel.getFont().deriveFont(Font.BOLD, productLabel.getFont().getSize2D() + 4f));

		JPanel panel = new JPanel(new MigLayout("insets 16", "[][grow, fill]"));
		panel.add(new JLabel(icon), "split 2, span");
		panel.add(productLabel, "wrap");
		panel.add(new JLabel(info.getCopyright()), "span, wrap 16");
		panel.add(new JLabel(bundle.getString("lbl.licensename") + ":"));
		panel.add(nameField, "wrap");
		panel.add(new JLabel(bundle.getString("lbl.email") + ":"));
		panel.add(emailField, "wrap");
		panel.add(new JLabel(bundle.getString("lbl.company") + ":"));
		panel.add(companyField, "wrap");
		panel.add(new JLabel(bundle.getString("lbl.licensekey") + ":"));
		panel.add(keyField, "wrap");
		panel.add(new JLabel(bundle.getString("lbl.machineid") + ":"));
		panel.add(machineField, "wrap 16");

		JButton registerButton = new JButton(bundle.getString("menu.register"));
		registerButton.addActionListener(e -> register());
		JButton cancelButton = new JButton(bundle.getString("button.cancel"));
		cancelButton.addActionListener(e -> dispose());
		panel.add(registerButton, "span, split 3, right");
		if (preferencesListener != null)
		{
			JButton preferencesButton = new JButton(bundle.getString("button.preferences"));
			preferencesButton.addActionListener(e -> preferencesListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Preferences")));
			panel.add(preferencesButton);
		}
		panel.add(cancelButton);
		setContentPane(panel);
		getRootPane().setDefaultButton(registerButton);

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				owner.setEnabled(false);
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
				owner.setEnabled(true);
				if (registered && thankYouListener != null)
				{
					thankYouListener.actionPerformed(new ActionEvent(RegistrationDialog.this, ActionEvent.ACTION_PERFORMED, "Registered"));
				}
				if (closeListener != null)
				{
					closeListener.actionPerformed(new ActionEvent(RegistrationDialog.this, ActionEvent.ACTION_PERFORMED, "Close"));
				}
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	private void register()
	{
		String name = nameField.getText().trim();
		String key = keyField.getText().trim();
		if (name.isEmpty() || key.isEmpty())
		{
			new MessageDialog(this, bundle.getString("popup.licensenameandkey"), bundle.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
			return;
		}
		char status = new LicenseChecker().getLicenseStatus(productCode, key, name, MachineId.getId(), LicenseKeyStore.getKey());
		DebugLog.log("License status: " + status);
		if (status == 'G')
		{
			cfg.setName(name);
			cfg.setKey(key);
			cfg.setEmail(emailField.getText().trim());
			cfg.setCompany(companyField.getText().trim());
			registered = true;
			dispose();
		}
		else if (status == 'X')
		{
			new MessageDialog(this, bundle.getString("popup.expiredlicense"), bundle.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
		}
		else
		{
			new MessageDialog(this, bundle.getString("popup.invalidlicense"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
	}
}
