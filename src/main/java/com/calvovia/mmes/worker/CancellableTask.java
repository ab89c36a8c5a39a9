package com.calvovia.mmes.worker;

/**
 * A task thread that can be started, asked to stop, and interrupted (topic discovery).
 */
public interface CancellableTask
{
	public void start();

	public void cancel();

	public void interrupt();
}
