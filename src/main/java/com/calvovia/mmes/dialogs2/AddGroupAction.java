package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import com.calvovia.common.gui.dialog.MessageDialog;

/**
 * Action to perform when a profile group is added. The new group is stored in the topic registry
 * and passed to the broker panel.
 */
class AddGroupAction extends AbstractAction {
    final OpenTopicDialog owner;

    /**
     * Constructor.
     *
     * @param owner The instance of the open profile dialog that uses this action.
     */
    AddGroupAction(OpenTopicDialog owner) {
        this.owner = owner;
    }

    /**
     * Overrides the default action performed method.
     *
     * @param e The action event containing the client properties for the action.
     */
    public void actionPerformed(ActionEvent e) {
        // The input is used only when the dialog result is OK. Any other result ignores it.
        if (owner.newGroupDialog.getResult() == JOptionPane.OK_OPTION) {
            String name = owner.newGroupDialog.getInput().trim();
            if ("".equals(name)) {
                new MessageDialog(owner.mainFrame
                        , owner.messages.getString("popup.specifynewcommprofilename")
                        , owner.messages.getString("popup.warning")
                        , JOptionPane.INFORMATION_MESSAGE
                        , null);
            } else if (name.indexOf(';') != -1) {
                String message = "NO semi-colons \";\" ";
                new MessageDialog(owner.mainFrame, message, owner.messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
            } else {
                // Duplicates are found by exact match on the trimmed name. The registry is updated
                // even when brokerPanel is null.
                if (owner.topicRegistry.getGroupId(name) == -1) {
                    // save the new profile name in the list
                    owner.topicRegistry.insertGroup(name);
                    if (owner.brokerPanel != null) {
                        owner.brokerPanel.addGroup(name);
                    }
                } else {
                    String message = owner.messages.getString("popup.uniquegroupname");
                    new MessageDialog(owner.mainFrame, message, owner.messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
                }
            }
        }
    }
}
