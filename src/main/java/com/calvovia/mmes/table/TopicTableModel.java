package com.calvovia.mmes.table;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * This class is the table model for a single column of topic strings.
 * 
 */
public class TopicTableModel extends AbstractTableModel
{
    private ResourceBundle  bundle;

    private final int   columnCount = 1;
    /**
     * Each row holds a single cell, the topic string at column 0. Rows stay null with the
     * bundle-only constructor until setRows is called.
     */
    private Object[][] rows;

    public TopicTableModel(ResourceBundle newBundle) {
        super();

        bundle = newBundle;
    }

    public TopicTableModel(Object[][] newRows, ResourceBundle newBundle) {
        super();

        rows = newRows;
        bundle = newBundle;
    }

    @Override
    public int getRowCount() {
        // This dereferences rows, so the table must not ask for a count while rows is null,
        // after the bundle-only constructor.
        return rows.length;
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
        if (r >= rows.length) {
            return null;
        }
        if (c >= columnCount) {
            return null;
        }
        
        return rows[r][c];
    }

    public Object[] getRow(int r) {
        if (r >= rows.length) {
            return null;
        }
        return rows[r];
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
            // Only column 0 has a header. Its text comes from the bundle.
            return bundle.getString("dialog.topicstring");
        }
        
        return null;
    }

    public void clear() {
        rows = new Object[0][];
        fireTableDataChanged();
    }

    public void setRows(Object[][] newRows) {
        rows = newRows;
    }

}
