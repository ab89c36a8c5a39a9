package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.calvovia.mmes.broker2.ConnectionEntry;

/**
 * An action that stores the user-selected profile in the dialog and notifies its selection listener.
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
         * profile is stored in a new selected profile instance. The dialog is signalled as
         * confirmed and the selection listener registered in the dialog is notified.
         *
         * @param e The action event containing the command of the selected button.
         */
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();

        // Store the user selection in the new selected profile and confirm.
        owner.confirmed = true;
        owner.selectedProfile = new ConnectionEntry();
        // Without a selected broker the broker name is left as ConnectionEntry sets it by default.
        if (owner.selectedBroker != null) {
            owner.selectedProfile.setBrokerName(owner.selectedBroker.name);
        }
        owner.selectedProfile.setName(command.trim());

        // Notify the selection listener.
        if (owner.selectionListener != null) {
            owner.selectionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "OQ_OQLD_DIALOG"));
        }
    }
}
