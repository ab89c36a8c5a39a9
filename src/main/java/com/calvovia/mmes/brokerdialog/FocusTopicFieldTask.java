/*
 * Moves keyboard focus to the dialog's current topic field when run from the event queue.
 */
package com.calvovia.mmes.brokerdialog;

class FocusTopicFieldTask implements Runnable
{
	final OpenTopicDialog dialog;

	FocusTopicFieldTask(final OpenTopicDialog dialog)
	{
		this.dialog = dialog;
	}

	public void run()
	{
		this.dialog.topicField.requestFocus();
	}
}
