package com.calvovia.mmes.about;

/**
 * Holds the about information as constants; the private constructor blocks instances.
 */
public class BrokerStatusMonitorInfo 
{
	public static final String version     = "1.0.0";
	public static final String releaseDate = "2017/04/05";
	public static final String copyright   = "2017-2017";
	public static final String productName = "Broker Status Monitor";
	/**
	 * Joined with the instance number in the window title, e.g. "BSM2".
	 */
	public static final String abbreviation = "BSM";

	private BrokerStatusMonitorInfo() { }

}
