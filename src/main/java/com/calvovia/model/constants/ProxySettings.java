/*
 * Key names for the proxy on/off flag, server and port settings.
 */
package com.calvovia.model.constants;

public class ProxySettings {
	
	public static final String PROXY_ENABLED = "ProxyEnabled";
	public static final String PROXY_SERVER = "ProxyServer";
	public static final String PROXY_PORT = "ProxyPort";
	
}
