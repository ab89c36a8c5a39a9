/*
 * Handles clicks on table rows. A click on a row adds it to the current selection, a click
 * elsewhere clears the selection, and with nothing selected the handler stops. A right-button
 * click then opens the panel's popup menu at the pointer. A single click shows the first selected
 * row's message in the header and properties models, whichever exist; two or more clicks open the
 * message properties editor.
 */
package com.calvovia.mmes;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableRowMenuHandler extends MouseAdapter
{
    final MessagePanel owner;

    TableRowMenuHandler(MessagePanel owner)
    {
    	super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent evt)
    {
        DebugLog.log(evt.toString());
        int row = owner.table.rowAtPoint(evt.getPoint());
        if (row >= 0 && row < owner.table.getRowCount()) {
            owner.table.addRowSelectionInterval(row, row);
        } else {
            owner.table.clearSelection();
        }

        if (owner.table.getSelectedRow() < 0) {
            return;
        }
        if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            owner.popupMenu.show((Component)evt.getSource(), evt.getX(), evt.getY());
        }
        DebugLog.log("me.getClickCount()=" + evt.getClickCount());
        if(evt.getClickCount() < 2)
        {            
            int[] arr = owner.table.getSelectedRows();
            if (arr.length > 0) 
            {
            	if(owner.headerModel != null)
            	{
            		// getSelectedRows returns indices in ascending order, so arr[0] is the lowest
            		// selected row.
            		owner.headerModel.setMessage(owner.tableModel.getMessage(arr[0]));
            		owner.headerModel.fireTableDataChanged();
            	}
            	if(owner.propertiesModel != null)
            	{
					owner.propertiesModel.setMessage(owner.tableModel.getMessage(arr[0]));
            		owner.propertiesModel.fireTableDataChanged();
            	}
            }
        } else {
        	owner.editMessageProperties();
        }
    }
}
