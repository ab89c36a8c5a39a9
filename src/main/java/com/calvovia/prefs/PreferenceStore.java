package com.calvovia.prefs;

import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.util.TextUtils;
import com.calvovia.common.util.column.FieldDescriptor;
import com.calvovia.model.constants.DelimiterDefaults;

import java.util.ArrayList;
import java.util.prefs.Preferences;

public class PreferenceStore {

	private Preferences prefs;
    
    /**
     * Opens a per-class node under the user root; the absolute path starts with "/" and is built
     * from the class name.
     */
    public PreferenceStore(Class clazz)
    {
		String rootNameStr = "/" + TextUtils.replace(clazz.getName(), ".", "/");
		
    	prefs = Preferences.userRoot().node(rootNameStr);    
    }
    
    public String getString(final String key, final String defaultValue)
    {
    	return prefs.get(key, defaultValue);
    }
    
    public long getLong(final String key, final long default_value)
    {
    	return prefs.getLong(key, default_value);
    }
    
    public void putString(final String key, final String value)
    {
    	prefs.put(key, value);
    }
    
    public void putLong(final String key, final long value)
    {
    	prefs.putLong(key, value);
    }
    
    public void remove(final String key)
    {
    	prefs.remove(key);
    }
    
    /**
     * Does nothing, so callers cannot use it to force changes to be stored.
     */
    public void flush()
    {
    }

	// CSV and FIX viewer defaults, set on the import options page. The stored bytes are members
	// of the DelimiterDefaults tables that the page looks them up in.

	public byte getCsvFieldDelimiter()
	{
		return (byte) prefs.getInt(DelimiterDefaults.CSV_FIELD_DELIMITER_KEY, ',');
	}

	public byte getCsvDelimiter()
	{
		return getCsvFieldDelimiter();
	}

	public void setCsvFieldDelimiter(final byte delimiter)
	{
		prefs.putInt(DelimiterDefaults.CSV_FIELD_DELIMITER_KEY, delimiter);
	}

	public byte getCsvRecordSeparator()
	{
		return (byte) prefs.getInt(DelimiterDefaults.CSV_RECORD_SEPARATOR_KEY, 0x0A);
	}

	public void setCsvRecordSeparator(final byte separator)
	{
		prefs.putInt(DelimiterDefaults.CSV_RECORD_SEPARATOR_KEY, separator);
	}

	/**
	 * CSV fields may be quoted with '"'.
	 */
	public byte getCsvQualifier()
	{
		return '"';
	}

	public boolean isCsvFirstRowColumnNames()
	{
		return prefs.getBoolean(DelimiterDefaults.CSV_USE_FIRST_ROW_KEY, false);
	}

	public boolean isCsvUseFirstRow()
	{
		return isCsvFirstRowColumnNames();
	}

	public boolean isFirstRowHeader()
	{
		return isCsvFirstRowColumnNames();
	}

	public void setCsvFirstRowColumnNames(final boolean useFirstRow)
	{
		prefs.putBoolean(DelimiterDefaults.CSV_USE_FIRST_ROW_KEY, useFirstRow);
	}

	/**
	 * The built-in CSV format, made from the stored CSV settings; it is not stored itself, so its
	 * id is null.
	 */
	public DelimitedFormat getCsvFormat()
	{
		return new DelimitedFormat(null, "CSV", null, isCsvFirstRowColumnNames(), getCsvFieldDelimiter(), getCsvRecordSeparator(), getCsvQualifier());
	}

	/**
	 * The built-in CSV format names no fields: the columns come from the first row or are
	 * numbered.
	 */
	public ArrayList<FieldDescriptor> getCsvFields()
	{
		return new ArrayList<FieldDescriptor>();
	}

	public byte getFixFieldDelimiter()
	{
		return (byte) prefs.getInt(DelimiterDefaults.FIX_FIELD_DELIMITER_KEY, 0x01);
	}

	public byte getFixDelimiter()
	{
		return getFixFieldDelimiter();
	}

	public void setFixFieldDelimiter(final byte delimiter)
	{
		prefs.putInt(DelimiterDefaults.FIX_FIELD_DELIMITER_KEY, delimiter);
	}

	public byte getFixRecordSeparator()
	{
		return (byte) prefs.getInt(DelimiterDefaults.FIX_RECORD_SEPARATOR_KEY, 0x0A);
	}

	public void setFixRecordSeparator(final byte separator)
	{
		prefs.putInt(DelimiterDefaults.FIX_RECORD_SEPARATOR_KEY, separator);
	}

	/**
	 * FIX values are never quoted: 0 means no qualifier.
	 */
	public byte getFixQualifier()
	{
		return 0;
	}

	public boolean isFixFirstRowColumnNames()
	{
		return prefs.getBoolean(DelimiterDefaults.FIX_USE_FIRST_ROW_KEY, false);
	}

	public boolean isFixUseFirstRow()
	{
		return isFixFirstRowColumnNames();
	}

	public void setFixFirstRowColumnNames(final boolean useFirstRow)
	{
		prefs.putBoolean(DelimiterDefaults.FIX_USE_FIRST_ROW_KEY, useFirstRow);
	}

	/**
	 * The built-in FIX format, made from the stored FIX settings; its id is null.
	 */
	public DelimitedFormat getFixFormat()
	{
		return new DelimitedFormat(null, "FIX", null, isFixFirstRowColumnNames(), getFixFieldDelimiter(), getFixRecordSeparator(), getFixQualifier());
	}

	public ArrayList<FieldDescriptor> getFixFields()
	{
		return new ArrayList<FieldDescriptor>();
	}
}
