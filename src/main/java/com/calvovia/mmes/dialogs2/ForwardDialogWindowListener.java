/*
 * Sends the forward dialog's window close button through close(), so the owner frame is
 * re-enabled.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ForwardDialogWindowListener extends WindowAdapter {
	final ForwardMessageDialog dialog;

	ForwardDialogWindowListener(ForwardMessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.close();
	}
}
