/*
 * Runs on OK in the topics dialog. It reads the topics marked for deletion, builds a confirmation
 * text listing them, and opens a Yes/No ConfirmDialog whose action is a new ConfirmDeleteAction.
 */
package com.calvovia.mmes.gui.retained;

import com.calvovia.common.gui.dialog.ConfirmDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This listener is called when the user confirms the retained topics dialog.
 */
class DeleteRetainedAction extends AbstractAction {
	
	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Data declarations                                                     */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	final RetainedMsgsFrame tf;

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Constructors                                                          */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	DeleteRetainedAction(RetainedMsgsFrame parent) {
		tf = parent;
	}

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Methods                                                               */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// ConfirmDeleteAction later reads the same selection from tf.topicListDialog and the
		// answer from tf.deleteDialog, so both fields must still be set when the confirmation is
		// answered.
		String topics[] = tf.topicListDialog.getDeletedTopics();
		// With no topics chosen, no dialog opens and nothing is deleted.
		if (topics.length > 0) {
			// The text is the localized header, then one topic per line. For topics a/b and c it
			// becomes the header, a/b and c, each ended by a newline.
			StringBuffer buf = new StringBuffer();
			buf.append(tf.messages.getString("dialog.deleteretainedmsgsfromtopics")+"\n");
			for (String topic : topics) {
				buf.append(topic+"\n");
			}

			tf.deleteDialog = new ConfirmDialog(tf, 
					                            buf.toString(),
												tf.messages.getString("button.delete"), 
												JOptionPane.YES_NO_OPTION, new ConfirmDeleteAction(tf));
		}
	}
}
