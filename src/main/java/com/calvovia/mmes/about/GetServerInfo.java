package com.calvovia.mmes.about;

/**
 * This class is used to hold the about information about the Get Server.
 */
public class GetServerInfo 
{
	public static final String version     = "1.0";
	public static final String releaseDate = "2017/05/15";
	public static final String copyright   = "2017-2017";
	public static final String productName = "Get Server";
	public static final String abbreviation = "GS";

	/**
	 * The private constructor means only the static constants are used; no instances.
	 */
	private GetServerInfo() { }

}
