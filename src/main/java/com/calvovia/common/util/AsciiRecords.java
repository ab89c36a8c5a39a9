package com.calvovia.common.util;

/**
 * 16-byte records over a buffer that holds one char per payload byte; each char is turned back
 * into its byte, so the records carry the raw payload for the hex digits of a dump.
 */
public class AsciiRecords extends HexRecords
{
	public AsciiRecords(StringBuffer buffer)
	{
		super(toBytes(buffer));
	}

	static byte[] toBytes(StringBuffer buffer)
	{
		byte[] bytes = new byte[buffer.length()];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) buffer.charAt(i);
		}
		return bytes;
	}
}
