package com.calvovia.common.prefs;

import com.calvovia.common.gui.util.DebugLog;

import java.util.prefs.Preferences;

/**
 * Saved logins of SSL broker profiles, one "user;encryptedPassword" value per profile name, in
 * the Preferences node /com/calvovia/common/prefs/CredentialStore.
 */
public final class CredentialStore
{
	private CredentialStore()
	{
	}

	private static Preferences node()
	{
		return Preferences.userRoot().node("/" + CredentialStore.class.getName().replace('.', '/'));
	}

	/**
	 * The stored value, or null when the profile has none.
	 */
	public static String load(String profileName)
	{
		DebugLog.log("profile=" + profileName);
		return node().get(profileName, null);
	}

	public static void save(String profileName, String value)
	{
		DebugLog.log("profile=" + profileName);
		node().put(profileName, value);
	}

	public static void remove(String profileName)
	{
		DebugLog.log("profile=" + profileName);
		node().remove(profileName);
	}
}
