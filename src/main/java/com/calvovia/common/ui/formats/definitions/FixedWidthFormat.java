package com.calvovia.common.ui.formats.definitions;

/**
 * A user-defined fixed-width record layout. Each line of the data is one record; the columns
 * are the format's fields (FieldDescriptor offset and length), kept apart in the user-formats
 * database. The id is the database key; it is null for a layout that is not stored.
 */
public class FixedWidthFormat
{
	private final String id;
	private final String name;
	private final String matchPattern;
	private final boolean removeFirstRow;

	public FixedWidthFormat(String id, String name, String matchPattern, boolean removeFirstRow)
	{
		this.id = id;
		this.name = name;
		this.matchPattern = matchPattern;
		this.removeFirstRow = removeFirstRow;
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

	@Override
	public String toString()
	{
		return name;
	}
}
