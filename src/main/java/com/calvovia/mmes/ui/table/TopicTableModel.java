package com.calvovia.mmes.ui.table;

import com.calvovia.mmes.broker2.MovingAverageEntry;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * A custom TableModel for a topic monitor table.
 * 
 */
public class TopicTableModel extends AbstractTableModel {
	/**
	 * Held by reference, not copied, so the caller's list is the table's data. Every element must
	 * be a MovingAverageEntry.
	 */
	private ArrayList rows;

	private String[] columnNames;
	private ResourceBundle bundle = null;

	/**
	 * Constructor for the TopicTableModel
	 */
	public TopicTableModel(ArrayList rows, ResourceBundle bundle) {
		super();

		this.bundle = bundle;

		this.rows = rows;
		// There are eight columns: the topic name, then seven averages. This order must match the
		// switch in getValueAt and the 1..7 loop in MovingAverageFrame.configureColumns.
		this.columnNames = new String[8];
		this.columnNames[0] = bundle.getString("dialog.topicname");
		this.columnNames[1] = bundle.getString("lbl.table.oneminute");
		this.columnNames[2] = bundle.getString("lbl.table.fiveminutes");
		this.columnNames[3] = bundle.getString("lbl.table.tenminutes");
		this.columnNames[4] = bundle.getString("lbl.table.fifteenminutes");
		this.columnNames[5] = bundle.getString("lbl.table.thrityminutes");
		this.columnNames[6] = bundle.getString("lbl.table.fortyfiveminutes");
		this.columnNames[7] = bundle.getString("lbl.table.sixtyminutes");
	}

	/**
	 * Required method to tell the table how many rows there is.
	 */
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Required method to tell the table how many columns there is.
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Required method to get the value at a particular row/col combination.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex >= this.rows.size()) {
			return null;
		}

		if (columnIndex > this.columnNames.length) {
			return null;
		}

		// A row that is not a MovingAverageEntry throws ClassCastException here.
		MovingAverageEntry row = (MovingAverageEntry) rows.get(rowIndex);

		switch (columnIndex) {
			case 0 : {
				return row.getTopic();
			}
			case 1 : {
				return row.getOneMinute();
			}
			case 2 : {
				return row.getFiveMinutes();
			}
			case 3 : {
				return row.getTenMinutes();
			}
			case 4 : {
				return row.getFifteenMinutes();
			}
			case 5 : {
				return row.getThirtyMinutes();
			}
			case 6 : {
				return row.getFortyFiveMinutes();
			}
			case 7 : {
				return row.getSixtyMinutes();
			}
		}
		return null;
	} // end getValueAt

	/**
	 * Returns the row at a particular row index
	 */
	public MovingAverageEntry getRow(int rowIndex) {
		// An index at or past the end gives null instead of throwing.
		if (rowIndex < this.rows.size()) {
			return (MovingAverageEntry) rows.get(rowIndex);
		} else {
			return null;
		}
	}

	/**
	 * Returns a particular column name
	 */
	public String getColumnName(int columnIndex) {
		return this.columnNames[columnIndex];
	}

	/**
	 * Replaces the list of rows shown by the table.
	 */
	public void setRows(ArrayList rows) {
		// Listeners are not notified here. Callers must fire a table change afterwards, as
		// TableRefreshTask does.
		this.rows = rows;
	}

}
