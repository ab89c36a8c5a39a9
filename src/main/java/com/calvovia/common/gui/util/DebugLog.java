package com.calvovia.common.gui.util;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Timestamped debug lines, callable from any thread before any set-up. The lines go to
 * standard error when the system property Calvovia.Debug is "true", and nowhere otherwise.
 */
public final class DebugLog {

	private static final PrintStream out = "true".equalsIgnoreCase(System.getProperty("Calvovia.Debug")) ? System.err : null;

	private DebugLog()
	{
	}

	public static void log(String message)
	{
		if (out == null)
		{
			return;
		}
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String where = stack.length > 2 ? stack[2].getClassName() + "." + stack[2].getMethodName() : "";
		write(where + " " + message);
	}

	public static void log(String className, String methodName, String message)
	{
		write(className + "." + methodName + " " + message);
	}

	public static void trace(String tag, String methodName, String message)
	{
		log(tag, methodName, message);
	}

	public static void debug(String message)
	{
		write(message);
	}

	public static void error(String message)
	{
		write("ERROR " + message);
	}

	public static synchronized void write(String message)
	{
		if (out != null)
		{
			out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + Thread.currentThread().getName() + "] " + message);
		}
	}

	/** close, flush and shutdown are one operation: the sink is flushed before the JVM exits. */
	public static synchronized void close()
	{
		if (out != null)
		{
			out.flush();
		}
	}

	public static void flush()
	{
		close();
	}

	public static void shutdown()
	{
		close();
	}
}
