package com.calvovia.common.license;

import java.security.SecureRandom;

/**
 * Fixed product values: the store key, which the broker database also uses to encrypt stored
 * passwords, and generated MQTT client id suffixes.
 */
public final class LicenseKeyStore
{
	/**
	 * Never change this value: stored broker passwords are encrypted with it and become
	 * unreadable with any other. It is at least 32 ASCII characters, so it fills an AES-256 key.
	 */
	private static final String STORE_KEY = "MMES-1.2-store-key:7c41e09b5fd2a";

	private static final SecureRandom RANDOM = new SecureRandom();

	private LicenseKeyStore()
	{
	}

	public static String getKey()
	{
		return STORE_KEY;
	}

	/**
	 * The default client id suffix of a new broker profile; every call gives a new one.
	 */
	public static String getId()
	{
		return generateSuffix();
	}

	/**
	 * A unique client id suffix of 12 letters and digits: the current time in base 36 followed by
	 * random characters, so "MMES_" plus the suffix stays within the 23 characters of MQTT 3.1.
	 */
	public static String generateSuffix()
	{
		StringBuilder suffix = new StringBuilder(Long.toString(System.currentTimeMillis(), Character.MAX_RADIX));
		while (suffix.length() < 12)
		{
			suffix.append(Character.forDigit(RANDOM.nextInt(Character.MAX_RADIX), Character.MAX_RADIX));
		}
		return suffix.substring(0, 12).toUpperCase();
	}

	/**
	 * The operating system user, for the ${UserId} token.
	 */
	public static String getUserId()
	{
		return System.getProperty("user.name", "");
	}
}
