/*
 * Handles clicks the same way as the table's menu handler, with one difference: a single click
 * first makes the row header list's selected index the table's only selected row, at column 0. It
 * then shows that row's message in the header and properties models, whichever exist. A
 * right-button click opens the popup menu, and two or more clicks open the message properties
 * editor.
 */
package com.calvovia.mmes;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableRowMouseHandler extends MouseAdapter
{
    final MessagePanel owner;

    TableRowMouseHandler(MessagePanel owner)
    {
    	super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent me)
    {
        DebugLog.log(me.toString());
        int row = owner.table.rowAtPoint(me.getPoint());
        if (row >= 0 && row < owner.table.getRowCount()) {
            owner.table.addRowSelectionInterval(row, row);
        } else {
            owner.table.clearSelection();
        }

        // A click off the rows has just cleared the table selection, so the handler stops here
        // before any menu or detail update.
        if (owner.table.getSelectedRow() < 0) {
            return;
        }
        if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            owner.popupMenu.show((Component)me.getSource(), me.getX(), me.getY());
        }
        DebugLog.log("evt.getClickCount()=" + me.getClickCount());
        if(me.getClickCount() < 2){
        	
            row = owner.rowHeader.getSelectedIndex();
            // With toggle and extend both false, changeSelection drops every other selected row.
            owner.table.changeSelection(row, 0, false, false);
/* refresh display */      
            int[] arr = owner.table.getSelectedRows();
            if (arr.length > 0) 
            {
            	if(owner.headerModel != null)
            	{
            		owner.headerModel.setMessage(owner.tableModel.getMessage(arr[0]));
            		owner.headerModel.fireTableDataChanged();
            	}
            	if(owner.propertiesModel != null)
            	{
					owner.propertiesModel.setMessage(owner.tableModel.getMessage(arr[0]));
            		owner.propertiesModel.fireTableDataChanged();
            	}
            }
        } 
        else 
        {
        	owner.editMessageProperties();
        }
    }
}
