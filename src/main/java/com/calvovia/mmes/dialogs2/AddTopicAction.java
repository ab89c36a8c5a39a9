/*
 * Adds a topic typed into the TopicsDialog input dialog to that dialog's table. It reads the
 * result and text of owner.topicInputDialog, rejects a blank or existing name, and otherwise
 * rebuilds the table as a sorted copy of its rows plus the new name.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import com.calvovia.common.gui.dialog.MessageDialog;

class AddTopicAction extends AbstractAction {
    final TopicsDialog owner;

    AddTopicAction(TopicsDialog owner) {
        this.owner = owner;
    }


    /**
     * Topics are acted on only when the input dialog result is OK.
     */
    public void actionPerformed(ActionEvent e) {
        if (owner.topicInputDialog.getResult() == JOptionPane.OK_OPTION) {
            // Set for every OK result, including ones rejected below; requestClose reads this flag
            // to decide whether to prompt.
            owner.modified = true;
            String name = owner.topicInputDialog.getInput().trim();
            if ("".equals(name)) {
                    new MessageDialog(owner, 
                                      owner.resources.getString("popup.blanktopicstring"),
                                      owner.resources.getString("popup.warning"),
                                      JOptionPane.INFORMATION_MESSAGE,
                                      null);
            } else if (isDuplicateTopic(name)) {
                new MessageDialog(owner,
                                  owner.resources.getString("popup.topicstringalreadyexists"),
                                  owner.resources.getString("popup.warning"),
                                  JOptionPane.INFORMATION_MESSAGE,
                                  null);
            } else {
                // Existing rows are read back, trimmed and sorted together with the new name, so
                // adding "b" to rows "a" and "c" gives "a", "b", "c" rather than appending at the
                // end.
                int rowCount = owner.topicTable.getRowCount();

                List topicList = new ArrayList();
                for (int i=0; i<rowCount; i++) {
                    topicList.add(((String) owner.topicTable.getValueAt(i, 0)).trim());
                }
                topicList.add(name);
                Collections.sort(topicList);
                Object[][] data = new Object[topicList.size()][1];
                for (int i=0; i<topicList.size(); i++) {
                    data[i][0] = topicList.get(i);
                }
                // Replacing all rows and firing a full data change keeps the view in step with the
                // re-sorted model.
                owner.tableModel.setRows(data);
                owner.tableModel.fireTableDataChanged();
            }
        }
    }


    /**
     * Compares trimmed cell values with exact, case-sensitive equality, so "Topic" and "topic"
     * count as different, and stops at the first match.
     */
    private boolean isDuplicateTopic(String topic) {
        boolean duplicate = false;
        int rowCnt = owner.topicTable.getRowCount();
        String currTopic = "";
        for (int i=0 ; i<rowCnt ; i++) {
            currTopic = ((String) owner.topicTable.getValueAt(i, 0)).trim();
                if (currTopic.equals(topic)) {
                    duplicate = true;
                    break;
                }
        }
        return duplicate;
    }
}
