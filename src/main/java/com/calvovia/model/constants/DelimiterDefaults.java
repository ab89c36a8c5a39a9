/*
 * Public byte tables of delimiter choices, and the preference key names for the CSV and FIX
 * delimiter, record-separator and first-row settings.
 */
package com.calvovia.model.constants;

public class DelimiterDefaults {

	public final static int DEFAULT_FIELD_COUNT = 6;

	/**
	 * Holds the six bytes of SEPARATORS_A followed by a zero byte.
	 */
	public final static byte[] SEPARATORS_WITH_NUL = { 0x0A, ',', 0x09, '|', ';', '^', (byte) 0x00 };
	/**
	 * Holds SEPARATORS_A without its first byte.
	 */
	public final static byte[] CSV_DELIMITERS = { ',', 0x09, '|', ';', '^' };
	public final static byte[] DELIMITERS_WITH_CTRL_1 = { 0x01, ',', 0x09, '|', ';', '^' };
	public final static byte[] SEPARATORS_A = { 0x0A, ',', 0x09, '|', ';', '^' };
	/**
	 * Holds the same six bytes, in the same order, as SEPARATORS_A, but as a separate array.
	 */
	public final static byte[] SEPARATORS_B = { 0x0A, ',', 0x09, '|', ';', '^' };	

	public final static String CSV_USE_FIRST_ROW_KEY = "CSVUseFirstRow";
	public final static String CSV_FIELD_DELIMITER_KEY = "CSVFieldDelimiter";
	public final static String CSV_RECORD_SEPARATOR_KEY = "CSVRecordSeparator";
	
	public final static String FIX_USE_FIRST_ROW_KEY = "FIXUseFirstRow";
	public final static String FIX_FIELD_DELIMITER_KEY = "FIXFieldDelimiter";
	public final static String FIX_RECORD_SEPARATOR_KEY = "FIXRecordSeparator";
}
