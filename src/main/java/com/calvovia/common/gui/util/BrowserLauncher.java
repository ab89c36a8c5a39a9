package com.calvovia.common.gui.util;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens a document such as the user guide: a URL (http, https, file, mailto...) in the browser,
 * anything else as a local file with its default application. Failures are thrown to the caller.
 */
public final class BrowserLauncher
{
	private BrowserLauncher()
	{
	}

	public static void openUrl(String location) throws Exception
	{
		DebugLog.log(location);
		if (location.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*"))
		{
			Desktop.getDesktop().browse(new URI(location));
		}
		else
		{
			Desktop.getDesktop().open(new File(location));
		}
	}

	public static void open(String location) throws Exception
	{
		openUrl(location);
	}

	public static void openDocument(String location) throws Exception
	{
		openUrl(location);
	}
}
