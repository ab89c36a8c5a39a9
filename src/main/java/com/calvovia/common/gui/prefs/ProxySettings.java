/*
 * Reads and writes three proxy values in a per-user Preferences node. Each getter carries its own
 * default: disabled, an empty host, and port 80.
 */
package com.calvovia.common.gui.prefs;

import com.calvovia.common.gui.util.DebugLog;

import java.util.prefs.Preferences;

/**
 * The proxy entered in the preferences, kept in the Preferences node of the application class
 * under the keys of com.calvovia.model.constants.ProxySettings.
 */
public class ProxySettings
{
	private final Preferences prefs;

	public ProxySettings(Class<?> appClass)
	{
		DebugLog.log("");
		// For example, com.calvovia.mmes.MMES maps to /com/calvovia/mmes/MMES, and every instance
		// made for that class shares the node.
		prefs = Preferences.userRoot().node("/" + appClass.getName().replace('.', '/'));
	}

	public boolean isProxyEnabled()
	{
		// The key class has the same simple name as this one, so it is written fully qualified.
		return prefs.getBoolean(com.calvovia.model.constants.ProxySettings.PROXY_ENABLED, false);
	}

	public void setProxyEnabled(boolean enabled)
	{
		DebugLog.log("enabled=" + enabled);
		prefs.putBoolean(com.calvovia.model.constants.ProxySettings.PROXY_ENABLED, enabled);
	}

	public String getProxyHost()
	{
		return prefs.get(com.calvovia.model.constants.ProxySettings.PROXY_SERVER, "");
	}

	public void setProxyHost(String host)
	{
		DebugLog.log("host=" + host);
		prefs.put(com.calvovia.model.constants.ProxySettings.PROXY_SERVER, host);
	}

	public int getProxyPort()
	{
		return prefs.getInt(com.calvovia.model.constants.ProxySettings.PROXY_PORT, 80);
	}

	public void setProxyPort(int port)
	{
		DebugLog.log("port=" + port);
		prefs.putInt(com.calvovia.model.constants.ProxySettings.PROXY_PORT, port);
	}
}
