package com.calvovia.common.util;

import com.calvovia.common.gui.util.DebugLog;

/**
 * Wildcard matching of a value against a pattern: '*' matches any run of characters (also none)
 * and '?' matches exactly one. The match is case-sensitive and covers the whole value.
 */
public class PatternMatcher
{
	public PatternMatcher()
	{
	}

	/** A null value never matches. callerTag only names the caller in the debug log. */
	public boolean matches(String value, String pattern, String callerTag)
	{
		DebugLog.log(callerTag, "matches", "value='" + value + "' pattern='" + pattern + "'");
		return value != null && glob(value, pattern);
	}

	private static boolean glob(String value, String pattern)
	{
		int v = 0;
		int p = 0;
		int starP = -1;
		int starV = 0;
		while (v < value.length())
		{
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == value.charAt(v)))
			{
				v++;
				p++;
			}
			else if (p < pattern.length() && pattern.charAt(p) == '*')
			{
				starP = p++;
				starV = v;
			}
			else if (starP != -1)
			{
				// let the last '*' take one more character and retry from there
				p = starP + 1;
				v = ++starV;
			}
			else
			{
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*')
		{
			p++;
		}
		return p == pattern.length();
	}
}
