/*
 * Shows a modal, non-resizable about window built from the caller's strings plus captions taken
 * from the Lang resource bundle. The product icon sits on the left beside five text rows, and the
 * close button disposes the window.
 */
package com.calvovia.common.gui.dialog;

import com.calvovia.AppResources;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.Font;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Modal "About" box: product icon and name, version, build date, copyright years and the settings
 * directory. The caller shows it with setVisible(true).
 */
public class AboutDialog extends JDialog
{
	/**
	 * @param iconPath image resolved against AppResources, e.g. "images/mmes.png"
	 */
	public AboutDialog(Frame owner, String title, String version, String buildDate, String copyrightYears, String iconPath, String settingsDir)
	{
		super(owner, true);
		DebugLog.log("");
		ResourceBundle bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
		setTitle(bundle.getString("menu.about") + " " + title);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JLabel nameLabel = new JLabel(title);
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize2D() + 4f));
		JButton closeButton = new JButton(bundle.getString("button.close"));
		closeButton.addActionListener(e -> dispose());

		// Sets 16-pixel insets on all sides, with a fixed icon column and a growing text column 16
		// pixels to its right.
		JPanel panel = new JPanel(new MigLayout("insets 16", "[]16[grow]"));
		panel.add(new JLabel(new ImageIcon(AppResources.class.getResource(iconPath))), "spany 5, top");
		panel.add(nameLabel, "wrap");
		panel.add(new JLabel(bundle.getString("lbl.version") + ": " + version), "wrap");
		panel.add(new JLabel(bundle.getString("lbl.builddate") + ": " + buildDate), "wrap");
		panel.add(new JLabel("Copyright \u00a9 " + copyrightYears), "wrap");
		// Adds a 16-pixel gap below the last label, which separates the button row.
		panel.add(new JLabel(bundle.getString("dialog.settingsdirectory") + ": " + settingsDir), "wrap 16");
		panel.add(closeButton, "span, right");
		setContentPane(panel);
		// Lets the Enter key close the window through the close button.
		getRootPane().setDefaultButton(closeButton);
		// pack runs before setLocationRelativeTo so that centring on the owner uses the final
		// size.
		pack();
		setResizable(false);
		setLocationRelativeTo(owner);
	}
}
