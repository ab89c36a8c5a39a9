/*
 * Turns typed keys into dialog actions: Escape on any listened component, or Enter on Cancel,
 * closes the forward dialog. Enter in the topic field or on OK starts the confirmation.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ForwardDialogKeyListener extends KeyAdapter {
	final ForwardMessageDialog dialog;

	ForwardDialogKeyListener(ForwardMessageDialog dialog) {
		this.dialog = dialog;
	}

	public void keyTyped(KeyEvent e) {
		if ((e.getKeyChar() == KeyEvent.VK_ESCAPE) || ((e.getSource() == dialog.cancelButton)
				&& (e.getKeyChar() == KeyEvent.VK_ENTER))) {
			dialog.close();
		}

		// Both checks run for every key, but no key character satisfies both, so at most one
		// action fires.
		if (((e.getSource() == dialog.topicField) || (e.getSource() == dialog.okButton))
				&& (e.getKeyChar() == KeyEvent.VK_ENTER)) {
			dialog.confirmForward();
		}
	}
}
