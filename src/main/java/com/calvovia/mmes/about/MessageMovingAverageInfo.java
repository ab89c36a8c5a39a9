package com.calvovia.mmes.about;

public class MessageMovingAverageInfo
{
    public static final String version = "1.0";
    public static final String releaseDate = "2020/01/10";
    public static final String copyright = "2020-2020";
    /**
     * productName and abbreviation are not final, so they can be reassigned at runtime.
     */
    public static String productName = "Message Moving Average";
    public static String abbreviation = "MMA";

    private MessageMovingAverageInfo()
    {

    }
}
