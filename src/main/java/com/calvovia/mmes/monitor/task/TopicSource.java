package com.calvovia.mmes.monitor.task;

/**
 * A Runnable with start and interrupt; cancel returns a String and getOptions returns nothing.
 */
public interface TopicSource extends Runnable
{
    public void start();

    public String cancel();
    public void interrupt();
    public void getOptions();
}
