package com.calvovia.mmes.monitor.task;

import java.util.ArrayList;

/**
 * A Runnable task with start, cancel and interrupt controls; getEntries returns a list.
 */
public interface MovingAverageTask extends Runnable
{
    public void start();

    public void cancel();
    public void interrupt();
    public ArrayList getEntries();
}
