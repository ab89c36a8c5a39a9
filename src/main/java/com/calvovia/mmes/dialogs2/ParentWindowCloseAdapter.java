package com.calvovia.mmes.dialogs2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window close adapter that simply closes the OpenTopicDialog.
 */
class ParentWindowCloseAdapter extends WindowAdapter {
    /**
     * Closing the window goes through closeDialog, so it has the same effect as ESC in
     * ParentKeyAdapter.
     */
    final OpenTopicDialog owner;

    /**
     * Constructor
     *
     * @param owner The OpenTopicDialog instance to close when a window closing event is received.
     */
    ParentWindowCloseAdapter(OpenTopicDialog owner) {
        this.owner = owner;
    }

    /**
     * Overrides close windows method to close the dialog.
     *
     * @param e not used
     */
    public void windowClosing(WindowEvent e) {
        owner.closeDialog();
    }

}
