package com.calvovia.common.crypto;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.license.LicenseKeyStore;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Encrypts stored passwords with AES-256 under the product's store key, block by block with
 * PKCS#7 padding, and writes the result as lowercase hex (so it never holds ';'). Also the hex
 * conversions that the broker database uses.
 */
public final class PasswordCipher
{
	private static final int BLOCK = 16;
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private PasswordCipher()
	{
	}

	public static String encrypt(String plain)
	{
		DebugLog.log("");
		byte[] data = plain.getBytes(StandardCharsets.UTF_8);
		int pad = BLOCK - data.length % BLOCK;
		byte[] padded = Arrays.copyOf(data, data.length + pad);
		Arrays.fill(padded, data.length, padded.length, (byte) pad);

		BlockCipher cipher = newCipher(BlockCipher.ENCRYPT);
		byte[] out = new byte[padded.length];
		byte[] in = new byte[BLOCK];
		byte[] block = new byte[BLOCK];
		for (int i = 0; i < padded.length; i += BLOCK)
		{
			System.arraycopy(padded, i, in, 0, BLOCK);
			cipher.encryptBlock(in, block);
			System.arraycopy(block, 0, out, i, BLOCK);
		}
		return new String(encodeHex(out));
	}

	/**
	 * Reverses encrypt.
	 */
	public static String decrypt(String encrypted)
	{
		DebugLog.log("");
		byte[] data = fromHex(encrypted);
		BlockCipher cipher = newCipher(BlockCipher.DECRYPT);
		byte[] out = new byte[data.length - data.length % BLOCK];
		byte[] in = new byte[BLOCK];
		byte[] block = new byte[BLOCK];
		for (int i = 0; i < out.length; i += BLOCK)
		{
			System.arraycopy(data, i, in, 0, BLOCK);
			cipher.decryptBlock(in, block);
			System.arraycopy(block, 0, out, i, BLOCK);
		}
		int length = out.length;
		if (length > 0)
		{
			int pad = out[length - 1] & 0xFF;
			if (pad >= 1 && pad <= BLOCK)
			{
				length -= pad;
			}
		}
		return new String(out, 0, length, StandardCharsets.UTF_8);
	}

	/**
	 * Two hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
	 */
	public static char[] encodeHex(byte[] data)
	{
		char[] hex = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			hex[2 * i] = HEX[(data[i] >> 4) & 0x0F];
			hex[2 * i + 1] = HEX[data[i] & 0x0F];
		}
		return hex;
	}

	/**
	 * Reverses encodeHex; upper- and lowercase digits are both read. An odd last digit is
	 * ignored.
	 */
	public static byte[] fromHex(String hex)
	{
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return data;
	}

	private static BlockCipher newCipher(int mode)
	{
		BlockCipher cipher = new BlockCipher();
		cipher.init(LicenseKeyStore.getKey().getBytes(StandardCharsets.US_ASCII), 256, mode);
		return cipher;
	}
}
