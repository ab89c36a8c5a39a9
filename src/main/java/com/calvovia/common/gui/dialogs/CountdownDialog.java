package com.calvovia.common.gui.dialogs;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * "Please wait" window shown for a number of seconds, e.g. while the first collection cycle of a
 * monitor runs. It counts the seconds down and closes itself; the user may close it earlier. It is
 * not modal, so the owner keeps updating and stays usable.
 */
public class CountdownDialog
{
	private final int seconds;
	private final String message;
	private final String title;
	private final Frame owner;

	public CountdownDialog(int seconds, String message, String title, Frame owner)
	{
		DebugLog.log("");
		this.seconds = seconds;
		this.message = message;
		this.title = title;
		this.owner = owner;
		SwingUtilities.invokeLater(this::showDialog);
	}

	private void showDialog()
	{
		JDialog dialog = new JDialog(owner, title, false);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JProgressBar bar = new JProgressBar(0, seconds);
		bar.setValue(seconds);
		bar.setStringPainted(true);
		bar.setString(seconds + " s");

		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(new JLabel(message), BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);

		Timer timer = new Timer(1000, null);
		timer.addActionListener(e ->
		{
			int left = bar.getValue() - 1;
			bar.setValue(left);
			bar.setString(left + " s");
			if (left <= 0 || !dialog.isDisplayable())
			{
				timer.stop();
				dialog.dispose();
			}
		});
		timer.start();
		dialog.setVisible(true);
	}
}
