package com.calvovia.mmes.model;

import com.calvovia.common.util.column.FieldDescriptor;

import java.util.ResourceBundle;

/**
 * The header fields of a PublishMessage that the message table can show as columns (ids stored in
 * the "ColumnMP" preference, default 0..7) and that the properties table shows as rows (in the
 * order of COLUMN_INDEXES). The ids 0..7 follow the message header of the topic report; mutable,
 * which only the properties table shows, comes last.
 */
public class PublishColumns
{
	static final int DATA_LENGTH   = 0;
	static final int DUPLICATE     = 1;
	static final int MESSAGE_ID    = 2;
	static final int QOS           = 3;
	static final int RECEIVED_DATE = 4;
	static final int RECEIVED_TIME = 5;
	static final int RETAINED      = 6;
	static final int TOPIC         = 7;
	static final int MUTABLE       = 8;

	/**
	 * Field id per row of MessagePropertiesTableModel: data length, duplicate, message id, mutable,
	 * QoS, received date, received time, retained, topic string.
	 */
	public static final int[] COLUMN_INDEXES = {DATA_LENGTH, DUPLICATE, MESSAGE_ID, MUTABLE, QOS, RECEIVED_DATE, RECEIVED_TIME, RETAINED, TOPIC};

	private static final String[] LABEL_KEYS = {"tp.datalength", "cb.duplicate", "pane.messageid", "pane.qualityofservice",
	                                            "pane.receiveddate", "pane.receivedtime", "cb.retained", "dialog.topicstring", "lbl.mutable"};

	private FieldDescriptor[] columns = new FieldDescriptor[LABEL_KEYS.length];

	public PublishColumns(ResourceBundle bundle)
	{
		for (int i = 0; i < LABEL_KEYS.length; i++)
		{
			// A trailing ':' on the bundle text is dropped, as the properties table does.
			String label = bundle.getString(LABEL_KEYS[i]);
			if (label.endsWith(":"))
			{
				label = label.substring(0, label.length() - 1);
			}
			columns[i] = new FieldDescriptor(label);
		}
	}

	public FieldDescriptor getColumn(int fieldId)
	{
		return columns[fieldId];
	}
}
