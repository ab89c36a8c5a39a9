package com.calvovia.mmes.worker;

import com.calvovia.mmes.model.ConnectOptions;

/**
 * A subscriber thread that feeds a message panel until cancelled, and exposes the connection
 * values it shows in the status table.
 */
public interface ConnectWorker
{
	public void start();

	public void cancel();

	public ConnectOptions getOptions();
}
