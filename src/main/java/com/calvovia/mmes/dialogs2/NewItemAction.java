package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.calvovia.mmes.broker2.ConnectionEntry;

/**
 * Action that inserts the name chosen in the discovery dialog at the top of the topic combo box.
 */
class NewItemAction extends AbstractAction {
    final OpenTopicDialog owner;

    /**
     * Constructor.
     *
     * @param owner The dialog that owns the menu item used to fire the action.
     */
    NewItemAction(OpenTopicDialog owner) {
        this.owner = owner;
    }


    /**
     * Change the selected item in the combo box to the name selected
     * in the discovery dialog.
     *
     * @param e The action event containing the event properties of the action initiator.
     */
    public void actionPerformed(ActionEvent e) {

        // Save the topic filters before updating the selection.
        owner.saveTopicFilters();

        // Display the new selected item in the combo box.
        String name = owner.discoveryDialog.getSelectedTopic();
        ConnectionEntry newEntry = new ConnectionEntry();
        if (owner.selectedBroker != null) {
            newEntry.setBrokerName(owner.selectedBroker.name);
        }
        newEntry.setName(name.trim());
        // Inserted at the top without a duplicate check. Existing entries shift down by one.
        owner.topicComboBox.insertItemAt(newEntry, 0);
        owner.topicComboBox.setSelectedIndex(0);

        // The discovery dialog is no longer needed.
        owner.discoveryDialog = null;

        // Return the focus to the combo box.
        owner.topicComboBox.requestFocus();
    }
}
