package com.calvovia.mmes.dialogs2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TopicTableMouseListener extends MouseAdapter {
	final ListOfTopicDialog dialog;

	TopicTableMouseListener(ListOfTopicDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * MouseListener: invoked when the mouse button is clicked inside one of the rows of the table
	 */
	public void mouseClicked(MouseEvent event) {
		// A right button click opens the popup at the pointer.
		int mask = InputEvent.BUTTON3_MASK;
        if ((event.getModifiers() & mask) != 0) {
            dialog.popupMenu.show((Component) event.getSource(), event.getX(), event.getY());
        }
        int clicks = event.getClickCount();
        // Single clicks end here. A double-click with any button selects the row.
        if (clicks < 2)
             return;
            
    	// selectedRow contains the selected row in the table
		int selectedRow = dialog.topicTable.getSelectedRow();

		// copy the Topics from the just selected row into the selectedTopic variable
		if (selectedRow >= 0) {
			// Same outcome as selectTopic, but the event source passed to the listener is this
			// mouse listener.
			dialog.selectedTopic = (String) dialog.topicTable.getValueAt(selectedRow, 0);
			dialog.closeDialog();
			
			if (dialog.selectListener != null) {
				dialog.selectListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OPENQUEUELISTDIALOG"));
			}
		}
	}
}
