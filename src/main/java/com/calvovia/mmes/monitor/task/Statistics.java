package com.calvovia.mmes.monitor.task;

/**
 * A Runnable with start, cancel and interrupt controls plus getters that each return a double.
 */
public interface Statistics extends Runnable
{
    public void start();

    public void cancel();
    public void interrupt();
    public double getOptions();
    public double getMaximum();
    public double getMean();
    public double getMedian();
    public double getStdDev();
    public double getVariance();
    public double getSum();
    public double getCount();
}
