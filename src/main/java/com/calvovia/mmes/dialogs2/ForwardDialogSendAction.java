/*
 * Confirm action for the forward dialog. On a Yes answer it closes the forward dialog, which
 * re-enables its owner, and then notifies the dialog's listener.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class ForwardDialogSendAction extends AbstractAction {
	final ForwardMessageDialog dialog;

	ForwardDialogSendAction(ForwardMessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Only Yes proceeds. The dialog closes before the listener runs.
		if (dialog.confirmDialog.getResult() == JOptionPane.YES_OPTION) {
			dialog.close();
			// With no listener set, a confirmed forward only closes the dialog.
			if (dialog.listener != null) {
				// The event source is this action object, not the dialog, so the command string is
				// what identifies it.
				dialog.listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FORWARDMESSAGEDIALOG"));
			}
		}
	}
}
