package com.calvovia.mmes.monitor.task;

/**
 * A Runnable with start and interrupt; cancel returns a double and getOptions returns nothing.
 */
public interface Sampler extends Runnable
{
    public void start();

    public double cancel();
    public void interrupt();
    public void getOptions();
}
