package com.calvovia.mmes.worker;

/**
 * A file import thread.
 */
public interface TaskRunner
{
	public void start();
}
