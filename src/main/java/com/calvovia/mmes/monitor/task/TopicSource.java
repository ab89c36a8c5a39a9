package com.calvovia.mmes.monitor.task;

/**
 * A Runnable with start and interrupt; getLastPayload returns a String and stopSubscribing returns
 * nothing.
 */
public interface TopicSource extends Runnable
{
    public void start();

    public String getLastPayload();
    public void interrupt();
    public void stopSubscribing();
}
