package com.calvovia.mmes.monitor.task;

/**
 * A Runnable with start and interrupt; getStartTime returns a double and stopPublishing returns
 * nothing.
 */
public interface Sampler extends Runnable
{
    public void start();

    public double getStartTime();
    public void interrupt();
    public void stopPublishing();
}
