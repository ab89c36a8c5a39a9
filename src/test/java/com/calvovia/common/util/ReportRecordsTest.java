/*
 * Feeds known payloads to HexRecords, AsciiRecords and EbcdicRecords and checks how they cut them
 * into 16-byte records.
 */
package com.calvovia.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

/**
 * The 16-byte records of a report's hex and EBCDIC bodies, on a known payload, built the way
 * TopicReportBuilder builds them.
 */
class ReportRecordsTest
{
	/**
	 * Puts each byte into one char, the form the ASCII and EBCDIC records read from.
	 */
	private static StringBuffer oneCharPerByte(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes)
		{
			sb.append((char) b);
		}
		return sb;
	}

	@Test
	void hexRecordsSplitThePayloadIntoSixteenByteRecords()
	{
		byte[] payload = "0123456789abcdefXYZ".getBytes();
		HexRecords records = new HexRecords(payload);
		// 19 bytes make one full record of 16 and one of 3; an empty payload makes none.
		assertEquals(2, records.getCount());
		assertArrayEquals("0123456789abcdef".getBytes(), records.getRecord(0));
		assertArrayEquals("XYZ".getBytes(), records.getRecord(1));
		assertEquals(0, new HexRecords(new byte[0]).getCount());
	}

	@Test
	void ebcdicRecordsTranslateTheBytesTheAsciiRecordsKeep()
	{
		byte[] ebcdic = "HELLO, EBCDIC WORLD".getBytes(Charset.forName("Cp037"));
		// Replaces the comma's byte with one that the translated record shows as a dot, while the
		// raw record keeps the byte as is.
		ebcdic[5] = (byte) 0xFF;
		StringBuffer buffer = oneCharPerByte(ebcdic);
		AsciiRecords raw = new AsciiRecords(buffer);
		EbcdicRecords text = new EbcdicRecords(buffer);
		assertEquals(2, text.getCount());
		assertArrayEquals(java.util.Arrays.copyOf(ebcdic, 16), raw.getRecord(0));
		assertEquals("HELLO. EBCDIC WO", new String(text.getRecord(0)));
		assertEquals("RLD", new String(text.getRecord(1)));
		// The translated last record keeps the raw record's length.
		assertEquals(raw.getRecord(1).length, text.getRecord(1).length);
	}
}
