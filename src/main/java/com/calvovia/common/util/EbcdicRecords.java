package com.calvovia.common.util;

import java.nio.charset.Charset;

/**
 * 16-byte records over a buffer that holds one char per payload byte, with each byte read as
 * EBCDIC (code page 037) and given as its ASCII character; characters outside printable ASCII
 * become '.'. Record i has the same length as record i of AsciiRecords over the same buffer.
 */
public class EbcdicRecords extends HexRecords
{
	public EbcdicRecords(StringBuffer buffer)
	{
		super(toAscii(AsciiRecords.toBytes(buffer)));
	}

	private static byte[] toAscii(byte[] ebcdic)
	{
		// Cp037 is a single-byte code page, so the text has one char per byte.
		String text = new String(ebcdic, Charset.forName("Cp037"));
		byte[] ascii = new byte[ebcdic.length];
		for (int i = 0; i < ascii.length; i++)
		{
			char c = text.charAt(i);
			ascii[i] = (c >= 0x20 && c < 0x7F) ? (byte) c : (byte) '.';
		}
		return ascii;
	}
}
