package com.calvovia.mmes.about;

public class VisualMessageCountInfo 
{
	public static final String version     = "1.0";
	public static final String releaseDate = "2020/01/08";
	public static final String copyright   = "2020-2020";
	/**
	 * productName and abbreviation are not final, so they can be reassigned at runtime.
	 */
	public static String productName       = "Visual Message Count";
	public static String abbreviation      = "VMC";

	private VisualMessageCountInfo() { }

}
