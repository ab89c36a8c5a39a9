package com.calvovia.mmes.about;

/**
 * Holds the about information as constants; the private constructor blocks instances.
 */
public class PingBrokerInfo
{
  public static final String version = "1.0";
  public static final String releaseDate = "2020/01/10";
  public static final String copyright = "2020-2020";
  public static final String productName = "Ping Broker";
  public static final String abbreviation = "PB";

  private PingBrokerInfo() { }

}
