/*
 * On a title-bar close, stops any run, saves the window bounds and disposes the frame; stopping
 * first nulls the worker, so hideAndDispose skips its cancel.
 */
package com.calvovia.mmes.about.window;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class implements the WindowAdapter for a PingFrame.
 */
class PingWindowListener extends WindowAdapter {
    // ----- members -----------------------------------------------------------
    final PingFrame frame;

    PingWindowListener(PingFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        this.frame.stopPing();
        this.frame.saveBounds();
        this.frame.hideAndDispose();
    }
}
