/*
 * Shows one message's properties as a fixed nine-row, two-column table. Column 0 holds a localized
 * label from getLabel. Column 1 holds the value that PublishRowValues gives for the column id
 * PublishColumns.COLUMN_INDEXES lists at that row. setMessage builds a new PublishRowValues for
 * each message, while clearMessage drops only the message; that is enough to blank the value
 * column, because both readers test message first.
 */
package com.calvovia.mmes.table;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.model.PublishColumns;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.model.PublishRowValues;

/**
 * This class is the table model for the properties of a message
 * 
 */
public class MessagePropertiesTableModel extends AbstractTableModel
{
    private ResourceBundle  bundle;

    /**
     * Nine rows. getLabel's cases 0 to 8 and the first nine entries of
     * PublishColumns.COLUMN_INDEXES must stay in the same order, since both are indexed by the row
     * number.
     */
    private final int   rowCount = 9;
    private final int   columnCount = 2;

    private PublishMessage message = null;
    private PublishRowValues messagePropertyValues = null;

    /**
     * This constructor sets no message, so labels show and every value is null until setMessage is
     * called.
     */
    public MessagePropertiesTableModel(ResourceBundle newBundle) {
        super();

        bundle = newBundle;
    }

    public MessagePropertiesTableModel(PublishMessage newMessage, ResourceBundle newBundle) {
        super();

        message = newMessage;
        bundle = newBundle;
        messagePropertyValues = new PublishRowValues(message, bundle);
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }
    
    /**
     * This method is used by the table to retrieve data.
     * 
     * @param r
     * The zero based row number.
     * 
     * @param c
     * The zero based column number.
     * 
     * @return An object or null if 'r' or 'c' are out of range.
     */
    @Override
    public Object getValueAt(int r, int c) {
        if (r > rowCount) {
            return null;
        }
        if (c > columnCount) {
            return null;
        }
        
        // Labels come from the bundle even when no message is set.
        if (c == 0) {
            return getLabel(r);
        }
        
        if (message == null)
            return null;
        
        if (messagePropertyValues == null)
            return null;
        
        // Row r is mapped to a column id through COLUMN_INDEXES, and that id is then resolved
        // against the current message.
        return messagePropertyValues.getValue(PublishColumns.COLUMN_INDEXES[r]);
    }

    public Object[] getRowData(int r) {
        DebugLog.log("getRowData()");
                        
        if (r < rowCount) {
            Object[] rowData = new Object[2];
            
            rowData[0] = getLabel(r);
            
            // Without a message, the value cell is left null while the label is still filled.
            if (message != null) {
                rowData[1] = messagePropertyValues.getValue(PublishColumns.COLUMN_INDEXES[r]);
            }
            return rowData;
        }
        return null;
    }

    private String getLabel(int r) {
        String result = "";
        
        switch (r) {
            case 0:
                result = bundle.getString("tp.datalength");
                break;
                
            case 1:
                result = bundle.getString("cb.duplicate");
                break;

            case 2:
                result = bundle.getString("pane.messageid");
                break;

            case 3:
                result = bundle.getString("lbl.mutable");
                break;

            case 4:
                result = bundle.getString("pane.qualityofservice");
                break;

            case 5:
                result = bundle.getString("pane.receiveddate");
                break;

            case 6:
                result = bundle.getString("pane.receivedtime");
                break;

            case 7:
                result = bundle.getString("cb.retained");
                break;

            case 8:
                result = bundle.getString("dialog.topicstring");
                break;

            default:
                break;
        }
        
        // A single trailing colon is dropped, so a bundle text 'Topic:' shows as 'Topic'. A colon
        // anywhere else stays, and an unknown row yields an empty label.
        int len = result.length();
        if (len > 0) {
            int i = result.lastIndexOf(":");
            if (i == (len -1)) {
                result = result.substring(0, len -1);
            }
        }
        
        return result;
    }
    
    /**
     * This method is used by the table to retrieve column names for its headers.
     * 
     * @param c
     * The zero based column number.
     * 
     * @return A string or null if 'c' is out of range.
     */
    @Override
    public String getColumnName(int c) {
        if (c == 0) {
            return bundle.getString("dialog.field");
        }
        
        if (c == 1) {
            return bundle.getString("dialog.value");
        }
        
        return null;
    }

    public void clearMessage() {
        // The PublishRowValues built for the old message is kept, but getValueAt and getRowData
        // check message first and so return no value.
        message = null;
    }
    
    public void setMessage(PublishMessage newMessage) {
        message = newMessage;
        messagePropertyValues = new PublishRowValues(message, bundle);
    }
}
