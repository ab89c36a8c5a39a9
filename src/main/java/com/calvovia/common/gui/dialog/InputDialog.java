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
 * Asks for a text, typed into a field or, when selection values are given, picked from a combo
 * box. The constructor returns at once, so the caller can store the instance before the answer
 * arrives; the modal dialog is shown later on the event dispatch thread. After it is closed the
 * listener is called and reads getResult() (JOptionPane.OK_OPTION (0), CANCEL_OPTION (2) or
 * CLOSED_OPTION (-1)) and getText().
 */
public class InputDialog
{
	private final Component owner;
	private final String message;
	private final String title;
	private final int messageType;
	private final Object[] selectionValues;
	private final Object initialValue;
	private final ActionListener onClose;
	private int result = JOptionPane.CLOSED_OPTION;
	private String text = "";

	/**
	 * @param messageType JOptionPane.QUESTION_MESSAGE
	 * @param selectionValues choices for a combo box, or null for a text field
	 * @param initialValue the preselected choice or the initial text, may be null
	 * @param onClose called after the dialog is closed
	 */
	public InputDialog(Component owner, String message, String title, int messageType, Object[] selectionValues, Object initialValue,
			ActionListener onClose)
	{
		DebugLog.log("");
		this.owner = owner;
		this.message = message;
		this.title = title;
		this.messageType = messageType;
		this.selectionValues = selectionValues;
		this.initialValue = initialValue;
		this.onClose = onClose;
		SwingUtilities.invokeLater(this::showDialog);
	}

	public int getResult()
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

	/**
	 * The text entered or the choice made; "" when the dialog was cancelled.
	 */
	public String getText()
	{
		return text;
	}

	public String getInputText()
	{
		return text;
	}

	public String getInput()
	{
		return text;
	}

	public String getGroupName()
	{
		return text;
	}

	private void showDialog()
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
		Object[] options = { bundle.getString("button.ok"), bundle.getString("button.cancel") };
		JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
		pane.setWantsInput(true);
		pane.setSelectionValues(selectionValues);
		pane.setInitialSelectionValue(initialValue);
		JDialog dialog = pane.createDialog(owner, title);
		pane.selectInitialValue();
		dialog.setVisible(true);
		dialog.dispose();
		Object value = pane.getValue();
		Object input = pane.getInputValue();
		if (value == options[0])
		{
			result = JOptionPane.OK_OPTION;
			if (input != null && input != JOptionPane.UNINITIALIZED_VALUE)
			{
				text = input.toString();
			}
		}
		else if (value == options[1])
		{
			result = JOptionPane.CANCEL_OPTION;
		}
		onClose.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Input"));
	}
}
