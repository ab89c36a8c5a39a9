/*
 * Shows the MQTT properties of one message as a fixed twenty-row, two-column table. Column 0 is a
 * localized label chosen by row in getLabel, with any trailing colon removed. Column 1 asks a
 * ConnAckRowValues wrapper, built from the message, for the column id that
 * ConnAckColumns.COLUMN_INDEXES holds at that row. setMessage replaces the message and the wrapper
 * together, while clearMessage nulls only the message. Because the readers check the message
 * before touching the wrapper, the value column then goes blank.
 */
package com.calvovia.mmes.table;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.model.ConnAckColumns;
import com.calvovia.mmes.model.ConnAckRowValues;
import com.calvovia.mmes.model.PublishMessage;

/**
 * This class is the table model for the MQTT properties
 * of a message
 * 
 */
public class MqttPropertiesTableModel extends AbstractTableModel
{
    private ResourceBundle  bundle;

    /**
     * Twenty rows. getLabel's cases 0 to 19 must line up with the first twenty entries of
     * ConnAckColumns.COLUMN_INDEXES, because both are indexed by the same row number.
     */
    private final int   rowCount = 20;
    private final int   columnCount = 2;

    private MqttProperties properties = null;
    private PublishMessage message = null;
    private ConnAckRowValues mqttPropertyValues = null;

    /**
     * No message or wrapper is set here, so the table shows labels only until setMessage is
     * called.
     */
    public MqttPropertiesTableModel(ResourceBundle newBundle) {
        super();

        bundle = newBundle;
    }

    public MqttPropertiesTableModel(PublishMessage newMessage, ResourceBundle newBundle) {
        super();

        message = newMessage;
        bundle = newBundle;
        mqttPropertyValues = new ConnAckRowValues(message, bundle);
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
        
        // The label column does not depend on a message.
        if (c == 0) {
            return getLabel(r);
        }
        
        if (message == null)
            return null;
        
        if (mqttPropertyValues == null)
            return null;
        
        // For example, row 4 is labelled from 'dialog.maximumqos' and its value is read through
        // ConnAckColumns.COLUMN_INDEXES[4]. Keeping the label order and the index order in step is
        // what pairs each label with its value.
        return mqttPropertyValues.getValue(ConnAckColumns.COLUMN_INDEXES[r]);
    }

    public Object[] getRowData(int r) {
        DebugLog.log("getRowData()");
                        
        if (r < rowCount) {
            Object[] rowData = new Object[2];
            
            rowData[0] = getLabel(r);
            
            // When no message is set, only the label is filled and the value slot stays null.
            if (message != null) {
                rowData[1] = mqttPropertyValues.getValue(ConnAckColumns.COLUMN_INDEXES[r]);
            }
            return rowData;
        }
        return null;
    }

    private String getLabel(int r) {
        String result = "";
        
        switch (r) {
            case 0:
                result = bundle.getString("dialog.assignedclientidentifier");
                break;
                
            case 1:
                result = bundle.getString("dialog.contenttype");
                break;

            case 2:
                result = bundle.getString("dialog.correlationdata");
                break;

            case 3:
                result = bundle.getString("dialog.maximumpacketsize");
                break;

            case 4:
                result = bundle.getString("dialog.maximumqos");
                break;

            case 5:
                result = bundle.getString("dialog.messageexpiryinterval");
                break;

            case 6:
                result = bundle.getString("dialog.payloadformat");
                break;

            case 7:
                result = bundle.getString("dialog.receivemaximum");
                break;

            case 8:
                result = bundle.getString("dialog.retainavailable");
                break;

            case 9:
                result = bundle.getString("dialog.serverkeepalive");
                break;

            case 10:
                result = bundle.getString("dialog.serverreference");
                break;

            case 11:
                result = bundle.getString("dialog.sessionexpiryinterval");
                break;

            case 12:
                result = bundle.getString("dialog.sharedsubscriptionavailable");
                break;

            case 13:
                result = bundle.getString("dialog.subscriptionidentifiersavailable");
                break;

            case 14:
                result = bundle.getString("dialog.subscriptionidentifier");
                break;

            case 15:
                result = bundle.getString("dialog.subscriptionidentifiers");
                break;

            case 16:
                result = bundle.getString("dialog.topicalias");
                break;

            case 17:
                result = bundle.getString("dialog.topicaliasmaximum");
                break;

            case 18:
                result = bundle.getString("dialog.wildcardsubscriptionsavailable");
                break;

            case 19:
                result = bundle.getString("dialog.willdelayinterval");
                break;

            default:
                break;
        }
        
        // Strips one colon at the very end, so 'Topic alias:' becomes 'Topic alias'. An empty
        // result, which comes from a row outside 0 to 19, is returned unchanged.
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
        // Column 0 gets the field header and column 1 the value header; any other index gives
        // null.
        if (c == 0) {
            return bundle.getString("dialog.field");
        }
        
        if (c == 1) {
            return bundle.getString("dialog.value");
        }
        
        return null;
    }

    public void clearMessage() {
        // The wrapper for the old message stays in mqttPropertyValues, but it is no longer read,
        // because getValueAt and getRowData test message first.
        message = null;
    }
    
    public void setMessage(PublishMessage newMessage) {
        message = newMessage;
        // A fresh wrapper is built for each message, so the values describe the message passed
        // here.
        mqttPropertyValues = new ConnAckRowValues(message, bundle);
    }
}
