package com.calvovia.mmes.worker;

/**
 * Clears retained messages over one connection. The calls go in this order: start (the thread
 * idles), openConnection, clearRetained once per topic (publishes an empty retained message to
 * it), finish (ends the thread, which then disconnects).
 */
public interface ConnectionController
{
	public void start();

	public boolean openConnection();

	public void clearRetained(String topic);

	public void finish();
}
