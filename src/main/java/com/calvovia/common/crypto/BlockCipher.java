package com.calvovia.common.crypto;

import com.calvovia.common.gui.util.DebugLog;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES applied to one 16-byte block at a time (ECB, no padding) through javax.crypto.
 */
public class BlockCipher
{
	public static final int ENCRYPT = Cipher.ENCRYPT_MODE;
	public static final int DECRYPT = Cipher.DECRYPT_MODE;

	private Cipher cipher;

	public BlockCipher()
	{
		DebugLog.log("");
	}

	/**
	 * @param key     the key bytes; the first keyBits / 8 of them are used
	 * @param keyBits 128, 192 or 256
	 * @param mode    1 = encrypt, 2 = decrypt
	 */
	public void init(byte[] key, int keyBits, int mode)
	{
		DebugLog.log("keyBits=" + keyBits + " mode=" + mode);
		try
		{
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, keyBits / 8), "AES"));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("AES is not available: " + e.getMessage(), e);
		}
	}

	public void encryptBlock(byte[] in, byte[] out)
	{
		process(in, out);
	}

	public void decryptBlock(byte[] in, byte[] out)
	{
		process(in, out);
	}

	private void process(byte[] in, byte[] out)
	{
		try
		{
			cipher.doFinal(in, 0, 16, out, 0);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("AES block failed: " + e.getMessage(), e);
		}
	}
}
