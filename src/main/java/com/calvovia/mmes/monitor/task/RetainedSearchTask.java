/*
 * Contract for a Runnable search worker that can be started, cancelled and interrupted.
 */
package com.calvovia.mmes.monitor.task;

public interface RetainedSearchTask extends Runnable
{
    public void start();

    public void cancel();
    public void interrupt();
}
