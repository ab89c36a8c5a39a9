package com.calvovia.mmes.dialogs2;

/**
 * The focus request task for the topic combo box of the dialog.
 */
class FocusRequestTask implements Runnable {
    /**
     * The combo box is read when run executes, so it must exist by then.
     */
    final OpenTopicDialog owner;

    /**
     * Constructor.
     *
     * @param owner The owner dialog that will be re-focused.
     */
    FocusRequestTask(OpenTopicDialog owner) {
        this.owner = owner;
    }

    /**
     * Request focus on the topic combo box of the dialog.
     */
    public void run() {
        owner.topicComboBox.requestFocus();
    }
}
