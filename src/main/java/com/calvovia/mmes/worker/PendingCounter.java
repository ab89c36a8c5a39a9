package com.calvovia.mmes.worker;

/**
 * A restore thread that publishes the messages of a backup file; getMessageCount returns the
 * number of messages it has to send.
 */
public interface PendingCounter
{
	public void start();

	public int getMessageCount();
}
