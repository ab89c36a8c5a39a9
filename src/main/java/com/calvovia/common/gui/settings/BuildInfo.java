package com.calvovia.common.gui.settings;

import com.calvovia.common.gui.util.DebugLog;

/**
 * Build data of an application: name, version and copyright. They come from the jar manifest of
 * the application class (Implementation-Title, -Version, -Vendor); when the class is not run from
 * a jar with these entries, the class name, the release 1.2.0.0 and the years 2017-2025 are used.
 */
public class BuildInfo
{
	private static final String DEFAULT_VERSION = "1.2.0.0";
	private static final String COPYRIGHT = "Copyright (c) 2017-2025";

	private final String name;
	private final String version;
	private final String copyright;

	public BuildInfo(Class<?> appClass)
	{
		DebugLog.log("");
		Package pkg = appClass.getPackage();
		String title = pkg.getImplementationTitle();
		String implVersion = pkg.getImplementationVersion();
		String vendor = pkg.getImplementationVendor();
		name = title != null ? title : appClass.getSimpleName();
		version = implVersion != null ? implVersion : DEFAULT_VERSION;
		copyright = vendor != null ? COPYRIGHT + " " + vendor : COPYRIGHT;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}

	public String getCopyright()
	{
		return copyright;
	}
}
