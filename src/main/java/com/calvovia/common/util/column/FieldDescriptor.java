package com.calvovia.common.util.column;

/**
 * One column of a record layout: its name and, for fixed-width layouts, the zero-based offset
 * and the length in characters (both 0 for delimited layouts and plain table columns).
 */
public class FieldDescriptor
{
	private final String name;
	private final int offset;
	private final int length;

	public FieldDescriptor(String name)
	{
		this(name, 0, 0);
	}

	public FieldDescriptor(String name, int offset, int length)
	{
		this.name = name;
		this.offset = offset;
		this.length = length;
	}

	public String getName()
	{
		return name;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getLength()
	{
		return length;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
