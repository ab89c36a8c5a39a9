package com.calvovia.common.gui.info;

/**
 * Name, version and copyright of a product, as shown in the registration dialog.
 */
public class ProductInfo
{
	private final String name;
	private final String version;
	private final String copyright;

	public ProductInfo(String name, String version, String copyright)
	{
		this.name = name;
		this.version = version;
		this.copyright = copyright;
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
