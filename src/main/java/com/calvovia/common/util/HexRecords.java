package com.calvovia.common.util;

import com.calvovia.common.gui.util.DebugLog;

import java.util.Arrays;

/**
 * The payload cut into 16-byte records for a hex dump; the last record may be shorter.
 */
public class HexRecords
{
	public static final int RECORD_LENGTH = 16;

	private final byte[] data;

	public HexRecords(byte[] data)
	{
		DebugLog.log("length=" + data.length);
		this.data = data;
	}

	public int getCount()
	{
		return (data.length + RECORD_LENGTH - 1) / RECORD_LENGTH;
	}

	/** Record i, the bytes from offset i*16. */
	public byte[] getRecord(int i)
	{
		int start = i * RECORD_LENGTH;
		return Arrays.copyOfRange(data, start, Math.min(start + RECORD_LENGTH, data.length));
	}
}
