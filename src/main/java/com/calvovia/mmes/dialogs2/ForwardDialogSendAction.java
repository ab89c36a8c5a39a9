package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ForwardDialogSendAction extends AbstractAction {
	final ForwardMessageDialog dialog;

	ForwardDialogSendAction(ForwardMessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Only a confirmation result of 0 proceeds. The dialog closes before the listener runs.
		if (dialog.confirmDialog.getResult() == 0) {
			dialog.close();
			if (dialog.listener != null) {
				dialog.listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FORWARDMESSAGEDIALOG"));
			}
		}
	}
}
