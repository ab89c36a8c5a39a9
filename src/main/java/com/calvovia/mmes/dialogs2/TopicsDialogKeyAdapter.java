package com.calvovia.mmes.dialogs2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A KeyAdapter for this TopicsDialog instance. It handles the ESC key and the
 * ENTER key on the Close button.
 */
class TopicsDialogKeyAdapter extends KeyAdapter {
    final TopicsDialog owner;

    /**
     * Constructor.
     *
     * @param owner The TopicsDialog instance that this key adapter belongs to.
     */
    TopicsDialogKeyAdapter(TopicsDialog owner) {
        this.owner = owner;
    }

    /**
     * Handle the ESC key or an ENTER key press when the focus is on the Close
     * button.
     */
    public void keyTyped(KeyEvent e) {
        boolean close = false;

        if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            close = true;
        } else if (e.getSource() == owner.closeButton) {
            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                close = true;
            }
        }

        // Both paths go through requestClose, so unsaved edits still trigger the prompt.
        if (close) {
            owner.requestClose();
        }
    }
}
