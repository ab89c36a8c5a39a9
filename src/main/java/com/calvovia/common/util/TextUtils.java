package com.calvovia.common.util;

import com.calvovia.common.gui.util.DebugLog;

/**
 * Small static string helpers: literal replace, padding, hex-dump formatting, lenient number
 * parsing and turning a topic name into a file name.
 */
public final class TextUtils
{
	private TextUtils()
	{
	}

	/** Replaces every occurrence of from with to, taken literally. */
	public static String replace(String s, String from, String to)
	{
		DebugLog.log("");
		return s.replace(from, to);
	}

	/** Appends padChar to s until it is width characters long; a longer s is returned as it is. */
	public static String pad(String s, String padChar, int width)
	{
		DebugLog.log("");
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < width)
		{
			sb.append(padChar);
		}
		return sb.toString();
	}

	/** Two upper-case hex digits of the low byte, e.g. 'A' gives "41". */
	public static String formatChar(char c)
	{
		return String.format("%02X", c & 0xFF);
	}

	/** Eight hex digits for the offset column of a hex dump, e.g. 48 gives "00000030". */
	public static String formatOffset(int offset)
	{
		return String.format("%08X", offset);
	}

	/** Parses the trimmed text as a decimal int, or returns def when it is not one. */
	public static int parseInt(String s, int def)
	{
		DebugLog.log("");
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public static int parseNumber(String s, int def)
	{
		return parseInt(s, def);
	}

	/**
	 * Replaces the characters that file systems refuse (/ \ * ? " < > | and control characters)
	 * with '_'. Colons and whitespace are left for the callers to handle.
	 */
	public static String sanitize(String name)
	{
		DebugLog.log("");
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c < 0x20 || "/\\*?\"<>|".indexOf(c) != -1)
				sb.append('_');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static String toFileName(String name)
	{
		return sanitize(name);
	}
}
