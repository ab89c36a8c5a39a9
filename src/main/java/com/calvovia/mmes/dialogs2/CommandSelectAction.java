package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.calvovia.mmes.broker2.ConnectionEntry;

/**
 * An action that stores the user-selected entry in the dialog and notifies its selection listener.
 */
class CommandSelectAction extends AbstractAction {
		final OpenTopicDialog owner;

    /**
     * Constructor.
     *
     * @param owner The dialog that the event listener is assigned to.
     */
    CommandSelectAction(OpenTopicDialog owner) {
        this.owner = owner;
    }


        /**
         * The selection has been made by the user. The name of the selected
         * topic is stored in a new selected entry instance. The dialog is signalled as
         * confirmed and the selection listener registered in the dialog is notified.
         *
         * @param e The action event containing the command of the selected button.
         */
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();

        // Store the user selection in the new selected entry and confirm.
        owner.confirmed = true;
        owner.selectedEntry = new ConnectionEntry();
        // Without a selected broker the broker name is left as ConnectionEntry sets it by default.
        if (owner.selectedBroker != null) {
            owner.selectedEntry.setBrokerName(owner.selectedBroker.name);
        }
        owner.selectedEntry.setName(command.trim());

        // Notify the selection listener.
        if (owner.selectionListener != null) {
            owner.selectionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "OQ_OQLD_DIALOG"));
        }
    }
}
