/*
 * About-box values identical to VisualMessageCountInfo's; productName and abbreviation are
 * non-final statics, so assigning them anywhere changes them program-wide.
 */
package com.calvovia.mmes.about;

public class VisualMessageCountCopyInfo 
{
	public static final String version     = "1.0";
	public static final String releaseDate = "2020/01/08";
	public static final String copyright   = "2020-2020";
	public static String productName       = "Visual Message Count";
	public static String abbreviation      = "VMC";

	private VisualMessageCountCopyInfo() { }

}
