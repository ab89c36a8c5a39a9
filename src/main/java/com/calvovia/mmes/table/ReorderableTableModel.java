/*
 * Keeps a two-dimensional array of cell values with column names, and lets code reorder it one row
 * at a time or drop a row. Swaps move whole row arrays between neighbouring slots, and removal
 * builds a new array one row shorter. The user cannot edit cells, but setValueAt writes directly
 * into the array.
 */
package com.calvovia.mmes.table;

import javax.swing.table.AbstractTableModel;

public class ReorderableTableModel extends AbstractTableModel {
    private String[] columnNames = new String[0];
    private Object[][] rows = new Object[0][0];
	
	public ReorderableTableModel(String[] newColumnNames, Object[][] newRows) {
		super();
		
		columnNames = newColumnNames;
		rows = newRows;
	}

    public String getColumnName(int col) { 
		return columnNames[col];
    }

    // The column class is taken from the value in the first row.
    public Class getColumnClass(int col) {
    	
    	// Throws if the table has no rows or if the first row's cell in this column is null.
    	return rows[0][col].getClass();
    }

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return rows.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int r, int c) {
		return rows[r][c];
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int r, int c) {
		rows[r][c] = value;
	}

	public boolean isCellEditable(int r, int c) {
		return false;
	}

	public void moveUp(int r) {
		if (r >= 1) {
			Object[] tmp = rows[r-1];
			rows[r-1] = rows[r];
			rows[r] = tmp;
		}
	}

	public void moveDown(int r) {
		// The last row has no row below it, so it stays where it is.
		if (r < this.getRowCount() - 1) {
			Object[] tmp = rows[r+1];
			rows[r+1] = rows[r];
			rows[r] = tmp;
		}
	}

	public void removeRow(int r) {
		// Copies every row except r, in order: rows 0 to 3 minus r = 2 leaves 0, 1 and 3. r has to
		// name an existing row for the counts to match.
		Object[][] newRows = new Object[rows.length-1][this.columnNames.length];
		int counter = 0;
		for (int i=0; i < rows.length; i++ ) {
			if (i != r) {
				newRows[counter++] = rows[i];
			}
		}
		rows = newRows;
	}
}
