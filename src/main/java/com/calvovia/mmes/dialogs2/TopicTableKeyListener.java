/*
 * Handles keys typed in the topic table. Escape closes the dialog, and Enter chooses the selected
 * topic. Any other character extends a lowercase prefix kept in the dialog, which is discarded
 * after a pause longer than TYPE_AHEAD_TIMEOUT milliseconds. The first row, in table order, whose
 * lowercased name starts with that prefix is then selected. When no row matches, the selection
 * stays cleared.
 */
package com.calvovia.mmes.dialogs2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TopicTableKeyListener extends KeyAdapter {
	final ListOfTopicDialog dialog;
	
	TopicTableKeyListener(ListOfTopicDialog dialog) {
		this.dialog = dialog;
	}

    public void keyTyped(KeyEvent e) {
    	char c = e.getKeyChar();
    	
        if (c == KeyEvent.VK_ESCAPE)
        {
    		dialog.closeDialog();
        }    	

        if (e.getSource() == dialog.topicTable)
        {
            if (c == KeyEvent.VK_ENTER)
            {
            	dialog.selectTopic();
            }
        }

        if (c == KeyEvent.CHAR_UNDEFINED) return;

        // Perform type ahead search based on the name
        if (c == KeyEvent.VK_ENTER) return;
        // Time out after one second
        if (dialog.lastTypeTime + ListOfTopicDialog.TYPE_AHEAD_TIMEOUT < System.currentTimeMillis()) {
                   dialog.typedPrefix = "";
        }
        dialog.lastTypeTime = System.currentTimeMillis();
        dialog.typedPrefix = dialog.typedPrefix + Character.toLowerCase(c);
        dialog.topicTable.clearSelection();
        for (int i = 0; i < dialog.topicTable.getRowCount(); i++) {
        	String ruleName = (String)dialog.topicTable.getValueAt(i, 0);
            if (ruleName.toLowerCase().startsWith(dialog.typedPrefix)) {
                dialog.topicTable.changeSelection(i,0,false,false);
                break;
            }
        }
    } 
}
