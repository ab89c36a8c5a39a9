package com.calvovia.mmes.dialogs2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TopicsMouseAdapter extends MouseAdapter {
    final TopicsDialog owner;

    TopicsMouseAdapter(TopicsDialog owner) {
        this.owner = owner;
    }


    /**
    * Handles the mouse clicks on the discovered topics table; no click triggers an action.
    *
    * @param e The click received from the table.
    */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() < 2) return;
    }
}
