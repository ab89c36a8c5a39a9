package com.calvovia.common.gui.files;

import com.calvovia.common.gui.util.DebugLog;

import java.io.ByteArrayOutputStream;

/**
 * How an import splits files into messages: 'F' one message per file, 'L' one per line, 'D'
 * split on a delimiter. The delimiter is typed either as text, or as hex digits (e.g. "0D0A",
 * "0x0D 0x0A"); its bytes come from getDelimiter().
 */
public class ImportFormat
{
	private final char format;
	private boolean asciiDelimiter = true;
	private String delimiter = "";

	public ImportFormat(char format)
	{
		DebugLog.log("format=" + format);
		this.format = format;
	}

	public ImportFormat(char format, boolean asciiDelimiter, String delimiter, boolean includeDelimiter)
	{
		DebugLog.log("format=" + format + " ascii=" + asciiDelimiter + " delimiter='" + delimiter + "'");
		this.format = format;
		this.asciiDelimiter = asciiDelimiter;
		// includeDelimiter is accepted for the dialog's checkbox; the import tasks always split
		// the delimiter off.
		this.delimiter = delimiter;
	}

	public char getFormat()
	{
		return format;
	}

	/**
	 * The delimiter bytes: the text in the platform charset, or the decoded hex digits. "0x"
	 * prefixes and anything that is not a hex digit are ignored; a trailing odd digit is dropped.
	 */
	public byte[] getDelimiter()
	{
		DebugLog.log("");
		if (asciiDelimiter)
			return delimiter.getBytes();

		String digits = delimiter.replaceAll("(?i)0x", "").replaceAll("[^0-9A-Fa-f]", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < digits.length(); i += 2)
		{
			out.write(Integer.parseInt(digits.substring(i, i + 2), 16));
		}
		return out.toByteArray();
	}
}
