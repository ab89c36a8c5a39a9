/*
 * Contract for a Runnable worker that can be started, cancelled and interrupted.
 */
package com.calvovia.mmes.monitor.task;

public interface ConnectionWatcher extends Runnable
{
    public void start();

    public void cancel();
    public void interrupt();
}
