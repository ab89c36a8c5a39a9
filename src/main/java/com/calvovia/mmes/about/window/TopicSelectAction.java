/*
 * Runs as the action listener of the chooser opened by openTopicChooser and copies its topic and
 * broker into the frame. Both results are stored even on cancel, but only a confirmed choice
 * updates the topic text and calls enableIdleControls; the chooser field is cleared either way.
 */
package com.calvovia.mmes.about.window;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class implements the TopicSelected action for a PingFrame.
 */
class TopicSelectAction extends AbstractAction {
    // ----- members -----------------------------------------------------------
    final PingFrame frame;

    TopicSelectAction(PingFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.frame.connectionInfo = this.frame.topicChooser.getTopicResult();
        this.frame.brokerSettings = this.frame.topicChooser.getBrokerResult();

        if (!this.frame.topicChooser.getCancelled())
        {
            this.frame.topicField.setText(this.frame.connectionInfo.getName() + " @ " + this.frame.brokerSettings.name);
            this.frame.enableIdleControls();
        }
        this.frame.topicChooser = null;
    }
}
