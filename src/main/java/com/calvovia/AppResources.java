package com.calvovia;

/**
 * Anchor for the program's resources: icon paths such as "images/16/x.png" are resolved
 * with AppResources.class.getResource(path), relative to com/calvovia/.
 */
public final class AppResources {

	private AppResources()
	{
	}
}
