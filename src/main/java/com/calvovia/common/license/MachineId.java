package com.calvovia.common.license;

import com.calvovia.common.gui.util.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A stable identifier of this machine and user: a SHA-256 digest of the host name, operating
 * system and user account, shown as four groups of four hex digits. It is read from local values
 * only, the same on every call.
 */
public final class MachineId
{
	private static String machineId;

	private MachineId()
	{
	}

	public static synchronized String getId()
	{
		if (machineId == null)
		{
			String host = System.getenv("HOSTNAME");
			if (host == null)
			{
				host = System.getenv("COMPUTERNAME");
			}
			String source = host + "|" + System.getProperty("os.name") + "|" + System.getProperty("os.arch") + "|"
					+ System.getProperty("user.name") + "|" + System.getProperty("user.home");
			try
			{
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
				StringBuilder id = new StringBuilder();
				for (int i = 0; i < 8; i++)
				{
					if (i > 0 && i % 2 == 0)
					{
						id.append('-');
					}
					id.append(String.format("%02X", digest[i] & 0xFF));
				}
				machineId = id.toString();
			}
			catch (NoSuchAlgorithmException e)
			{
				// Every Java platform has SHA-256.
				throw new IllegalStateException(e);
			}
			DebugLog.log("machineId=" + machineId);
		}
		return machineId;
	}

	public static String getMachineId()
	{
		return getId();
	}
}
