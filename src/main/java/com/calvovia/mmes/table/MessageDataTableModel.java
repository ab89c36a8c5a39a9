/*
 * Lays out a list of published messages as table rows: optional field columns come first, then one
 * column per fixed-size slice of payload bytes. setData, addMessage, addAllMessages and setMessage
 * store messages and track the longest payload. updateColumns turns that length, chunkSize and
 * fieldIds into header names, and getValueAt, getCellValue and buildRow then cut each payload into
 * the same slices. The column count depends on the longest payload seen, so field ids and chunk
 * size should be set before messages arrive. chunkSize must be positive whenever updateColumns
 * runs, or its integer division throws ArithmeticException.
 */
package com.calvovia.mmes.table;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.column.FieldDescriptor;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.model.MessageRecord;
import com.calvovia.mmes.model.PublishColumns;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.model.PublishRowValues;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * This class is the table model for message data.
 * This class allows for the marshaling of message data into chunks for display
 * in a table.
 * 
 */

public class MessageDataTableModel extends AbstractTableModel
{
	/**
	 * Header names; their length is the table's column count. The array is empty until
	 * updateColumns runs and is reset to empty by clearMessages.
	 */
	private String[]			 columnNames         = new String[0];
	/**
	 * Holds PublishMessage entries in row order. setData adopts the caller's list object itself,
	 * so later adds through this model also change that list.
	 */
	private ArrayList			 messages            = new ArrayList();
	private ResourceBundle		 bundle;
	/**
	 * Longest payload in bytes among the stored messages. It only grows between clears, because
	 * removing a message does not recompute it.
	 */
	private int					 maxMessageLength    = 0;
	private boolean				 hasFieldColumns     = false;
	/**
	 * Bytes per data column. It stays zero until the full constructor, setData or setChunkSize
	 * sets it.
	 */
	private int					 chunkSize           = 0;
	private int[]				 fieldIds            = new int[0];
	/**
	 * Left null by the bundle-only constructor.
	 */
	private BrokerProfile				 profile;
	
	public MessageDataTableModel(ResourceBundle newBundle) {
		super();
		
		bundle = newBundle;
	}

	public MessageDataTableModel(ArrayList altMessages, boolean altHasFieldColumns, int[] altFieldIds
			                   , int altChunkSize, BrokerProfile altProfile, ResourceBundle newBundle) {
		super();
	
		profile = altProfile;
		bundle = newBundle;
		setData(altMessages, altHasFieldColumns, altFieldIds, altChunkSize);
	}
	
	@Override
	public int getRowCount() {
		return messages.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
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
		if (r >= messages.size()) {
			return null;
		} else if (c >= columnNames.length) {
			return null;
		}
		
		return getCellValue((PublishMessage)messages.get(r), c);
	}

	public Object[] getRowData(int r) {
		DebugLog.log("r=" + r);
		
		if (r < messages.size()) {
			// Builds the whole row at once. Columns beyond this payload's last chunk are left
			// null, whereas getValueAt returns an empty string for them.
			return buildRow((PublishMessage)messages.get(r));
		}
		return null;
	}
	
	/**
	 * This method is used by the table to retrieve column names for its headers.
	 * 
	 * @param c
	 * The zero based column number.
	 * 
	 * @return The column name.
	 */
	@Override
	public String getColumnName(int c) {
		// There is no bounds check, so c must be below getColumnCount or the array access throws.
		return columnNames[c];
	}

	public void setData(ArrayList altMessages, boolean altHasFieldColumns, int[] altFieldIds
	                  , int altChunkSize) {
		DebugLog.log("");
		
		// Empties the old list and resets the maximum and headers before the new list is adopted,
		// so the maximum computed below reflects only the new messages.
		clearMessages();
		DebugLog.log("after removeAll()");

		messages = altMessages;
		hasFieldColumns = altHasFieldColumns;
		fieldIds = altFieldIds;
		chunkSize = altChunkSize;
        
        maxMessageLength = 0;
        int listLength = messages.size();
        
        PublishMessage message = null;

        for(int i=0; i < listLength; i++) {
        	message = (PublishMessage)messages.get(i);
        	
        	int msgLength = message.getPayload().length;
            if (msgLength > maxMessageLength) {
                maxMessageLength = msgLength;
            }
            DebugLog.log("maxMsgLength=" + maxMessageLength + " - msgLength=" + msgLength);
        }
        // Runs even for an empty list, where zero chunks leave only the field columns, if any.
        updateColumns();
	}

	public void addMessage(PublishMessage message, boolean isCachedAtStart) {
		DebugLog.log("");
        
		// When isCachedAtStart is set, the message goes first instead of being appended.
		if (isCachedAtStart) {
			messages.add(0, message);
		} else {
			messages.add(message);
		}
        int msgLength = message.getPayload().length;
        // Headers are rebuilt only when this payload is longer than any before it; a shorter
        // payload fits the existing chunk columns.
        if (msgLength > maxMessageLength) {
            maxMessageLength = msgLength;
            updateColumns();
        }
        DebugLog.log("maxMsgLength=" + maxMessageLength + " - msgLength=" + msgLength);
	}

	public void addAllMessages(ArrayList al) {
		DebugLog.log("al.size()=" + al.size());

		int initialSize = messages.size();
		int listLength = al.size();
        PublishMessage message = null;
		
		// Only a model that was empty tracks the maximum and rebuilds its headers. Appending to a
		// non-empty model leaves maxMessageLength and the columns as they were.
		if ((initialSize == 0) && (listLength > 0)) {
	        for(int i=0; i < listLength; i++) {
	        	message = (PublishMessage)al.get(i);
	            messages.add(message);
	        	int msgLength = message.getPayload().length;
	            if (msgLength > maxMessageLength) {
	                maxMessageLength = msgLength;
	            }
	            DebugLog.log("maxMsgLength=" + maxMessageLength + " - msgLength=" + msgLength);
	        }
	        updateColumns();
		} else {
	        for(int i=0; i < listLength; i++) {
	        	message = (PublishMessage)al.get(i);
	            messages.add(message);
	        }
		}
	}

	public void removeMessage(PublishMessage message) {
		// Removes the first element equal to message. The maximum and the columns are kept.
		messages.remove(message);
	}

	public void clearMessages() {
		messages.clear();
        maxMessageLength = 0;
        columnNames = new String[0];
	}

    private void updateColumns() {
        DebugLog.log("");
        int fieldOffset = 0;
        // The count is rounded up to whole chunks below. With maxMessageLength 250 and chunkSize
        // 100, 250/100 gives 2; 2*100 differs from 250, so numberChunks becomes 3.
        int numberChunks = maxMessageLength / chunkSize;

        columnNames = new String[0];
        PublishColumns DLQHeader = new PublishColumns(bundle);
        FieldDescriptor col = null;
        
        if (numberChunks * chunkSize != maxMessageLength) {
            numberChunks++;
        }
        
        // Field columns take the first fieldIds.length positions and are named through
        // PublishColumns. Chunk columns follow, starting at fieldOffset.
        if (hasFieldColumns) {
        	columnNames = new String[fieldIds.length + numberChunks];
            
            for (int i = 0; i < fieldIds.length; i++) {
                col = DLQHeader.getColumn(fieldIds[i]);
                columnNames[i] = col.getName();
            }

            fieldOffset = fieldIds.length;
        } else {
        	columnNames = new String[numberChunks];
        }
        
        if (numberChunks != 0) {
            String prefix = bundle.getString("jframe.data") + " "; //$NON-NLS-1$

            for (int i = 0; i < numberChunks; i++) {
            	// Each label is the 1-based inclusive byte range of a full chunk. With chunkSize
            	// 100 the third label reads '201 - 300', even when the longest payload ends at
            	// 250.
            	columnNames[i + fieldOffset] = prefix + ((i * chunkSize) + 1) + " - " + ((i + 1) * chunkSize); //$NON-NLS-1$
            }
        }
        DebugLog.log("columnCount=" + numberChunks);
    }
    private Object getCellValue(PublishMessage message, int col) {
        PublishRowValues RowValues = null;
        int colAdjustment = col;
        int msgLength = 0;
        int chunkCount = 0;
        int startPosition = 0;
        String data = ""; //$NON-NLS-1$
        
        // A new PublishRowValues is built on each call. A column below fieldIds.length returns
        // that field's value; any other column is shifted down to a chunk index.
        if (hasFieldColumns) {
            RowValues = new PublishRowValues(message, bundle);
            
            if (col < fieldIds.length) {
                return RowValues.getValue(fieldIds[col]);
            } else {
                colAdjustment = col - fieldIds.length;
            }
        }
        msgLength = message.getPayload().length;
        
        if (msgLength > 0) {
            // Worked case: chunkSize 10, a 25-byte payload and 3 field ids. Column 5 gives chunk
            // index 2 and chunkCount is 3, so the slice starts at 20 and the last-chunk branch
            // takes the remaining 5 bytes. Column 6 gives index 3, which is not below 3, so an
            // empty string is returned, as it is for every chunk column of an empty payload.
            chunkCount = msgLength / chunkSize;

            if (chunkCount * chunkSize != msgLength) {
                chunkCount++;
            }
            
            if (colAdjustment < chunkCount) {
                startPosition = colAdjustment * chunkSize;
                
                // Only this chunk's bytes are decoded, with the platform default charset.
                byte[] payload = message.getPayload();
                
                if (colAdjustment == chunkCount - 1) {
                    data = new String(payload, startPosition, msgLength - startPosition);
                } else {
                    data = new String(payload, startPosition, chunkSize);
                }
                
                return data;
            }
        }
        return ""; //$NON-NLS-1$
    }

    private Object[] buildRow(PublishMessage message) {
        Object[] dataRow = null;
        PublishRowValues RowValues = null;
        int index = 0;
        int chunkCount = 0;
        int fieldOffset = 0;
        
        if (hasFieldColumns) {
            // The row is sized by the current headers, so this payload's chunk count must not
            // exceed the chunk columns built from maxMessageLength.
            dataRow = new Object[columnNames.length];
            RowValues = new PublishRowValues(message, bundle);
            
            for (index = 0; index < fieldIds.length; index++) {
                dataRow[index] = RowValues.getValue(fieldIds[index]);
            }
            fieldOffset = fieldIds.length;
        } else {
            dataRow = new Object[columnNames.length];
        }
        
        byte[] dataBuffer = message.getPayload();
        int totalDataLength = dataBuffer.length;
        
        // Uses the same round-up as getCellValue. An empty payload gives zero chunks, both copy
        // steps are skipped and the data cells stay null.
        chunkCount = totalDataLength / chunkSize;

        if (chunkCount * chunkSize != totalDataLength) {
            chunkCount++;
        }
        byte[] chunk = null;
        
        // data chunks follow the field columns in the row
        for (index = 0; index < chunkCount - 1; index++) {
            chunk = new byte[chunkSize];
            int position = 0;

            for (int i = index * chunkSize ; i < (index * chunkSize) + chunkSize ; i++) {
                chunk[position++] = dataBuffer[i];
            }
            // Decoded with the platform default charset, as in getCellValue.
            dataRow[fieldOffset + index] = new String(chunk);
        }
        // After the loop, index equals chunkCount - 1, so the final, possibly shorter chunk lands
        // in the last data cell. For 25 bytes with chunkSize 10, index is 2 and chunkLength is 25
        // - 20 = 5.
        if (chunkCount > 0) {
            int chunkLength = totalDataLength - ((chunkCount - 1) * chunkSize);
            chunk = new byte[chunkLength];
            int position = 0;

            for (int i = index * chunkSize ; i < (index * chunkSize) + chunkLength ; i++) {
                chunk[position++] = dataBuffer[i];
            }
            dataRow[fieldOffset + index] = new String(chunk);
        }
        
        return dataRow;
    }
    
    /**
     * Neither this method nor setFieldIds rebuilds the headers. The new value shows in the columns
     * only after something calls updateColumns, such as setData or setFieldColumns.
     */
    public void setChunkSize(int size) {
       chunkSize = size;
    }
    
    public void setFieldIds(int[] ids) {
        fieldIds = ids;
    }
    
    public void setFieldColumns(boolean hasFields, int[] ids) {
        DebugLog.log("");
        hasFieldColumns = hasFields;
        fieldIds = ids;
        // Headers are rebuilt at once from the stored maxMessageLength, so chunkSize must already
        // be positive.
        updateColumns();
    }
    
    public void setMessage(int row, PublishMessage new_message) {
        if (row < messages.size()) {
            // Replaces the row in place. A longer payload widens the columns, but a shorter one
            // never narrows them. Rows at or past the end are ignored.
            messages.set(row, new_message);
            int msgLength = new_message.getPayload().length;
            if (msgLength > maxMessageLength) {
                maxMessageLength = msgLength;
                updateColumns();
            }
        }
    }

    public MessageRecord getMessageDetails(int row) {
        MessageRecord messageRecord = null;
        if (row < messages.size()) {
            // For a row past the end, the record is built from the broker profile's time zone id
            // instead of a message.
            messageRecord = new MessageRecord((PublishMessage)messages.get(row));
        } else {
            messageRecord = new MessageRecord(profile.timeZoneId);
        }
        return messageRecord;
    }
    
    public PublishMessage getMessage(int row) {
    	if (row < messages.size()) {
    		return (PublishMessage)messages.get(row);
    	}
    	return null;
    }
    
    public byte[] getMessageBytes(int row) {
        if (row < messages.size()) {
        	return ((PublishMessage)messages.get(row)).getPayload();
        }
        return null;
    }
    
    public String getMessageText(int row) {
    	String str = null;
        if (row < messages.size()) {
        	byte[] msgBytes = ((PublishMessage)messages.get(row)).getPayload();
        	// The whole payload is decoded with the platform default charset. The method returns
        	// null for a row at or past the end.
        	str = new String(msgBytes);
        }
        return str;
    }
}
