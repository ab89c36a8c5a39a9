package com.calvovia.common.gui.dialog;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Message box with an OK button. The constructor returns at once: the modal dialog is shown later
 * on the event dispatch thread, so it may be created from any thread. After the user closes it,
 * the optional listener is called on the event dispatch thread.
 */
public class MessageDialog
{
	private final Component owner;
	private final String message;
	private final String title;
	private final int messageType;
	private final ActionListener onClose;
	private JDialog dialog;

	/**
	 * @param messageType JOptionPane.ERROR_MESSAGE, INFORMATION_MESSAGE or WARNING_MESSAGE
	 * @param onClose called after the dialog is closed, may be null
	 */
	public MessageDialog(Component owner, String message, String title, int messageType, ActionListener onClose)
	{
		DebugLog.log("");
		this.owner = owner;
		this.message = message;
		this.title = title;
		this.messageType = messageType;
		this.onClose = onClose;
		SwingUtilities.invokeLater(this::showDialog);
	}

	/**
	 * Closes the dialog by itself after the given number of seconds.
	 */
	public void setTimeout(int seconds)
	{
		DebugLog.log("");
		// Queued after showDialog, so it runs while the dialog is up.
		SwingUtilities.invokeLater(() -> startTimer(seconds));
	}

	public void setMode(int seconds)
	{
		setTimeout(seconds);
	}

	public void show(int seconds)
	{
		setTimeout(seconds);
	}

	private void showDialog()
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
		Object[] options = { bundle.getString("button.ok") };
		JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
		dialog = pane.createDialog(owner, title);
		dialog.setVisible(true);
		dialog.dispose();
		if (onClose != null)
		{
			onClose.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Ok"));
		}
	}

	private void startTimer(int seconds)
	{
		Timer timer = new Timer(seconds * 1000, e -> dialog.setVisible(false));
		timer.setRepeats(false);
		timer.start();
	}
}
