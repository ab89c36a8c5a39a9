/*
 * Contract for a Runnable worker that can be started, cancelled and interrupted, with eight double
 * getters named for connection, disconnect and message-batch timings.
 */
package com.calvovia.mmes.monitor.task;

public interface Statistics extends Runnable
{
    public void start();

    public void cancel();
    public void interrupt();
    public double getConnectionTime();
    public double getDisconnectTime();
    public double getOneMsgTime();
    public double getTenMsgsTime();
    public double getHundredMsgsTime();
    public double getThousandMsgsTime();
    public double getTenThousandMsgsTime();
    public double getHundredThousandMsgsTime();
}
