/*
 * Callers on any thread only queue work. The dialog and bar fields are created in showDialog on
 * the event dispatch thread, and increment and finish read them there too. When start was called
 * first, they therefore run after showDialog. increment or finish calls queued before start find
 * null fields and do nothing.
 */
package com.calvovia.common.gui.progress;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Non-modal progress window for a task that handles max items, driven from worker threads: start()
 * shows it, increment()/step() advance it by one item, finish()/close() remove it. Every call is
 * passed to the event dispatch thread.
 */
public class ProgressMonitor
{
	private final Component owner;
	private final String title;
	private final int max;
	private JDialog dialog;
	private JProgressBar bar;

	public ProgressMonitor(Component owner, String title, int max)
	{
		DebugLog.log("");
		this.owner = owner;
		this.title = title;
		this.max = max;
	}

	public void start()
	{
		DebugLog.log("");
		SwingUtilities.invokeLater(this::showDialog);
	}

	public void increment()
	{
		SwingUtilities.invokeLater(() ->
		{
			// Null until showDialog has run, so such a step is dropped rather than counted later.
			if (bar != null)
			{
				bar.setValue(bar.getValue() + 1);
				// The text follows the bar's value, so after 3 of 10 steps it reads "3 / 10".
				// JProgressBar clamps its value to max, so extra steps stay at max.
				bar.setString(bar.getValue() + " / " + max);
			}
		});
	}

	public void step()
	{
		increment();
	}

	public void finish()
	{
		DebugLog.log("");
		SwingUtilities.invokeLater(() ->
		{
			if (dialog != null)
			{
				dialog.dispose();
			}
		});
	}

	public void close()
	{
		finish();
	}

	private void showDialog()
	{
		// A non-window owner is replaced by its enclosing window. A null owner stays null, giving
		// an ownerless dialog.
		Window window = owner == null || owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		dialog = new JDialog(window, title);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		bar = new JProgressBar(0, max);
		bar.setStringPainted(true);
		bar.setString("0 / " + max);
		bar.setPreferredSize(new Dimension(360, bar.getPreferredSize().height));

		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(new JLabel(title), BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
