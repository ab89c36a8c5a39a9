package com.calvovia.common.gui.dialog;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Yes/No question. The constructor returns at once, so the caller can store the instance before
 * the answer arrives; the modal dialog is shown later on the event dispatch thread. After the user
 * answers, the listener is called and reads getResult(): JOptionPane.YES_OPTION (0), NO_OPTION (1)
 * or CLOSED_OPTION (-1) when the window was closed.
 */
public class ConfirmDialog
{
	private final Component owner;
	private final String message;
	private final String title;
	private final int optionType;
	private final ActionListener onAnswer;
	private int result = JOptionPane.CLOSED_OPTION;

	/**
	 * @param optionType JOptionPane.YES_NO_OPTION
	 * @param onAnswer called after the user answered
	 */
	public ConfirmDialog(Component owner, String message, String title, int optionType, ActionListener onAnswer)
	{
		DebugLog.log("");
		this.owner = owner;
		this.message = message;
		this.title = title;
		this.optionType = optionType;
		this.onAnswer = onAnswer;
		SwingUtilities.invokeLater(this::showDialog);
	}

	public int getResult()
	{
		return result;
	}

	public int getAnswer()
	{
		return result;
	}

	public int getResponse()
	{
		return result;
	}

	public int getSelectedOption()
	{
		return result;
	}

	private void showDialog()
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
		Object[] options = { bundle.getString("button.yes"), bundle.getString("button.no") };
		JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, optionType, null, options, options[0]);
		JDialog dialog = pane.createDialog(owner, title);
		dialog.setVisible(true);
		dialog.dispose();
		Object value = pane.getValue();
		if (value == options[0])
		{
			result = JOptionPane.YES_OPTION;
		}
		else if (value == options[1])
		{
			result = JOptionPane.NO_OPTION;
		}
		onAnswer.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Confirm"));
	}
}
