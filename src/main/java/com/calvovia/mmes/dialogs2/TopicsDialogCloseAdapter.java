package com.calvovia.mmes.dialogs2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TopicsDialogCloseAdapter extends WindowAdapter {
    final TopicsDialog owner;

    TopicsDialogCloseAdapter(TopicsDialog owner) {
        this.owner = owner;
    }


    /**
    * Overrides close windows method to close the dialog
    */
    public void windowClosing(WindowEvent e) {
        owner.hideDialog();
    }
}
