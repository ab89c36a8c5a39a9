/*
 * Holds a topic with its message counts over seven windows, from one to sixty minutes, for one row
 * of the moving average monitor. The values are set once in the constructor and only read
 * afterwards; compareTo orders rows by topic alone.
 */
package com.calvovia.mmes.broker2;

/**
 * One row of the moving average monitor: a topic and its message counts over the last 1, 5, 10,
 * 15, 30, 45 and 60 minutes. Rows sort by topic.
 */
public class MovingAverageEntry implements Comparable<MovingAverageEntry>
{
    private String topic;
    /**
     * Counts are plain ints stored as given, with no range check and no check that longer windows
     * hold larger counts; there are no setters.
     */
    private int    oneMinute;
    private int    fiveMinutes;
    private int    tenMinutes;
    private int    fifteenMinutes;
    private int    thirtyMinutes;
    private int    fortyFiveMinutes;
    private int    sixtyMinutes;

    public MovingAverageEntry(String topic, int oneMinute, int fiveMinutes, int tenMinutes, int fifteenMinutes, int thirtyMinutes, int fortyFiveMinutes, int sixtyMinutes)
    {
        this.topic            = topic;
        this.oneMinute        = oneMinute;
        this.fiveMinutes      = fiveMinutes;
        this.tenMinutes       = tenMinutes;
        this.fifteenMinutes   = fifteenMinutes;
        this.thirtyMinutes    = thirtyMinutes;
        this.fortyFiveMinutes = fortyFiveMinutes;
        this.sixtyMinutes     = sixtyMinutes;
    }

    public String getTopic()
    {
        return topic;
    }

    public int getOneMinute()
    {
        return oneMinute;
    }

    public int getFiveMinutes()
    {
        return fiveMinutes;
    }

    public int getTenMinutes()
    {
        return tenMinutes;
    }

    public int getFifteenMinutes()
    {
        return fifteenMinutes;
    }

    public int getThirtyMinutes()
    {
        return thirtyMinutes;
    }

    public int getFortyFiveMinutes()
    {
        return fortyFiveMinutes;
    }

    public int getSixtyMinutes()
    {
        return sixtyMinutes;
    }

    /**
     * String order is case-sensitive, so "Zeta" sorts before "alpha"; two entries with the same
     * topic compare as 0 even when their counts differ, and a null topic throws.
     */
    @Override
    public int compareTo(MovingAverageEntry other)
    {
        return topic.compareTo(other.topic);
    }
}
