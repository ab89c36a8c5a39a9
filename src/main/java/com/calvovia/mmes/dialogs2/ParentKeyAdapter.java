package com.calvovia.mmes.dialogs2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A key listener for the OpenTopicDialog. ESC closes the dialog, ENTER on the
 * topic combo box or the open button opens the topic and ENTER on the list
 * button lists the topics.
 */
class ParentKeyAdapter extends KeyAdapter {
    final OpenTopicDialog owner;

    /**
     * Constructor.
     *
     * @param owner The owner dialog that the listener is assigned to.
     */
    ParentKeyAdapter(OpenTopicDialog owner) {
        this.owner = owner;
    }

    /**
     * Handle a typed key.
     *
     * @param e The key event to process.
     */
    public void keyTyped(KeyEvent e) {
        // ESC does not return early. The ENTER checks below still run but cannot match, because
        // the character is ESC.
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            owner.closeDialog();
        }
        if ((e.getSource() == owner.topicComboBox) || (e.getSource() == owner.openButton)) {
            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                owner.openTopic();
            }
        }
        // ENTER on the list button lists topics, while ENTER on the combo box or open button opens
        // one.
        if (e.getSource() == owner.listButton) {
            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                owner.listTopics();
            }
        }
    }
}
