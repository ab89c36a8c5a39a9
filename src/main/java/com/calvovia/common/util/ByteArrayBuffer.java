package com.calvovia.common.util;

import com.calvovia.common.gui.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A growable byte array with search and replace. Strings are searched for as their bytes in the
 * platform charset.
 */
public class ByteArrayBuffer
{
	private byte[] data;

	public ByteArrayBuffer(byte[] data)
	{
		DebugLog.log("");
		this.data = data.clone();
	}

	/** Index of the first occurrence of text, or -1. */
	public int indexOf(String text)
	{
		return indexOf(text, 0);
	}

	/** Index of the first occurrence of text at or after from, or -1. */
	public int indexOf(String text, int from)
	{
		return indexOf(text.getBytes(), from);
	}

	/**
	 * Index of the first opening tag "<" + tag whose name ends there, followed by '>', '/' or
	 * white space, so that attributes may follow and a longer name that starts with tag does not
	 * match. -1 when there is none.
	 */
	public int indexOfElement(String tag)
	{
		byte[] token = ("<" + tag).getBytes();
		int i = indexOf(token, 0);
		while (i != -1 && !isNameEnd(i + token.length))
		{
			i = indexOf(token, i + 1);
		}
		return i;
	}

	private boolean isNameEnd(int index)
	{
		if (index >= data.length)
			return false;
		byte b = data[index];
		return b == '>' || b == '/' || b == ' ' || b == '\t' || b == '\r' || b == '\n';
	}

	private int indexOf(byte[] token, int from)
	{
		for (int i = Math.max(from, 0); i <= data.length - token.length; i++)
		{
			int j = 0;
			while (j < token.length && data[i + j] == token[j])
			{
				j++;
			}
			if (j == token.length)
				return i;
		}
		return -1;
	}

	/** The bytes from start up to, not including, end. */
	public byte[] subArray(int start, int end)
	{
		return Arrays.copyOfRange(data, start, end);
	}

	public byte[] bytesBetween(int start, int end)
	{
		return subArray(start, end);
	}

	/** Replaces every occurrence of token with value, scanning on after each inserted value. */
	public void replace(byte[] token, byte[] value)
	{
		DebugLog.log("");
		if (token.length == 0)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		int pos = 0;
		int hit;
		while ((hit = indexOf(token, pos)) != -1)
		{
			out.write(data, pos, hit - pos);
			out.write(value, 0, value.length);
			pos = hit + token.length;
		}
		out.write(data, pos, data.length - pos);
		data = out.toByteArray();
	}

	public byte[] toByteArray()
	{
		return data.clone();
	}
}
