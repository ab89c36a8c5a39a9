package com.calvovia.mmes.worker;

/**
 * Clears retained messages over one connection. The calls go in this order: start (the thread
 * idles), cancel (connects), setStatus once per topic (publishes an empty retained message to it),
 * getOptions (ends the thread, which then disconnects).
 */
public interface ConnectionController
{
	public void start();

	public boolean cancel();

	public void setStatus(String topic);

	public void getOptions();
}
