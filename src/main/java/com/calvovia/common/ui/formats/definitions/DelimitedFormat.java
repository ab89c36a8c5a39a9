package com.calvovia.common.ui.formats.definitions;

/**
 * A user-defined CSV or FIX record layout: the field delimiter, the record separator and the
 * text qualifier (0 when there is none), plus the pattern that links it to a message's format id.
 * The id is the key in the user-formats database; it is null for a layout that is not stored.
 */
public class DelimitedFormat
{
	private final String id;
	private final String name;
	private final String matchPattern;
	private final boolean removeFirstRow;
	private final byte fieldDelimiter;
	private final byte recordSeparator;
	private final byte qualifier;

	public DelimitedFormat(String id, String name, String matchPattern, boolean removeFirstRow, byte fieldDelimiter, byte recordSeparator, byte qualifier)
	{
		this.id = id;
		this.name = name;
		this.matchPattern = matchPattern;
		this.removeFirstRow = removeFirstRow;
		this.fieldDelimiter = fieldDelimiter;
		this.recordSeparator = recordSeparator;
		this.qualifier = qualifier;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getMatchPattern()
	{
		return matchPattern;
	}

	public boolean isRemoveFirstRow()
	{
		return removeFirstRow;
	}

	public byte getFieldDelimiter()
	{
		return fieldDelimiter;
	}

	public byte getRecordSeparator()
	{
		return recordSeparator;
	}

	public byte getQualifier()
	{
		return qualifier;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
