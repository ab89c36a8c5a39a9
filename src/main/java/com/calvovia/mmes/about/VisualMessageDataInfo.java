/*
 * About-box values for Visual Message Data; productName and abbreviation lack final, so they can
 * be reassigned at run time.
 */
package com.calvovia.mmes.about;

public class VisualMessageDataInfo
{
  public static final String version = "1.0";
  public static final String releaseDate = "2020/01/22";
  public static final String copyright = "2020-2020";
  public static String productName = "Visual Message Data";
  public static String abbreviation = "VMD";

  private VisualMessageDataInfo() { }

}
