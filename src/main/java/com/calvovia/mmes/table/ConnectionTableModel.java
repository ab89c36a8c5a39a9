package com.calvovia.mmes.table;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.model.ConnectOptions;

/**
 * This class is the table model for the connection settings
 * 
 */
public class ConnectionTableModel extends AbstractTableModel
{
    private ResourceBundle  bundle;

    /**
     * Seven rows, matching the seven labels in buildLabels and the seven slots set in setValues.
     */
    private final int   rowCount = 7;
    private final int   columnCount = 2;

    private String[] columnNames = null;
    private String[] labels = null;
    private Object[] values = null;

    public ConnectionTableModel(ResourceBundle newBundle, boolean places) {
        super();

        bundle = newBundle;
        // Values start as nulls, so the value column is empty until setValues or clearValues runs.
        values = new Object[rowCount];
        buildLabels();
        buildColumnNames();
    }

    public ConnectionTableModel(String[] string, ResourceBundle newBundle, boolean places) {
        super();

        values = string;
        bundle = newBundle;
        
        values = new Object[rowCount];
        buildLabels();
        buildColumnNames();
    }

    private void buildLabels() {
        labels = new String[7];
        labels[0] = bundle.getString("cb.cleansession"); 
        labels[1] = bundle.getString("lbl.clientid"); 
        labels[2] = bundle.getString("lbl.mqttversion");
        labels[3] = bundle.getString("pane.qos");
        labels[4] = bundle.getString("lbl.timeout");
        labels[5] = bundle.getString("dialog.topicstring");
        labels[6] = bundle.getString("lbl.url");
    }

    private void buildColumnNames() {
        columnNames = new String[2];
        columnNames[0] = bundle.getString("dialog.field");
        columnNames[1] = bundle.getString("dialog.value");
    }

    @Override
    public int getRowCount() {
        return values.length;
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
        if (values == null) 
            return null;
        
        if (r > values.length) 
            return null;
        
        if (c > columnCount) 
            return null;
        
        // Column 0 shows the label and column 1 the value for the same row.
        if (c == 0) 
            return labels[r];
        
        return values[r];
    }

    public Object[] getRowData(int r) {
        DebugLog.log("getRowData()");

        if (values == null) 
            return null;
        
        if (r < values.length) {
            Object[] rowData = new Object[2];
            rowData[0] = labels[r];
            rowData[1] = values[r];
            return rowData;
        }
        return null;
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
        if (c > columnCount) {
            return null;
        }
        return columnNames[c];
    }

    public void clearValues() {
        // Resets to empty strings rather than nulls and keeps seven rows.
        values = new Object[rowCount];
        for (int i=0; i < values.length; i++) {
            values[i] = "";
        }
    }

    public void setValues(ConnectOptions options) {
        // Each call replaces the array. Slot i is shown next to labels[i], so the two lists must
        // stay in step by index.
        values = new Object[rowCount];
        values[0] = options.getCleanSession();
        values[1] = options.getClientId();
        values[2] = options.getMqttVersion();
        values[3] = options.getQos();
        values[4] = options.getTimeout();
        values[5] = options.getTopic();
        values[6] = options.getBrokerUrl();
    }

}
