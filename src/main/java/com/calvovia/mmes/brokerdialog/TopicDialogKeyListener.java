/*
 * Shared key listener for the topic dialog and its form controls: Escape closes the dialog, and
 * Enter typed in the topic field or on the Open button submits it.
 */
package com.calvovia.mmes.brokerdialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TopicDialogKeyListener extends KeyAdapter
{
	final OpenTopicDialog dialog;

	TopicDialogKeyListener(final OpenTopicDialog dialog)
	{
		this.dialog = dialog;
	}

	public void keyTyped(KeyEvent ke)
	{
		// Escape closes the dialog from any control this listener is on.
		if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
			this.dialog.closeDialog();
		}

		if ((ke.getSource() == this.dialog.topicField) || (ke.getSource() == this.dialog.openButton)) {
			if (ke.getKeyChar() == '\n') {
				this.dialog.submitTopic();
			}
		}
	}
}
