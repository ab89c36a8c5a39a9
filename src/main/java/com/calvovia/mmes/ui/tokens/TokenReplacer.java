/*
 * Fills ${Name} placeholders in a byte array using ByteArrayBuffer. Each method returns the same
 * input array when no "${" appears, and otherwise returns the buffer's bytes after substitution.
 * The broker set covers BrokerName, Date, FileName, Hostname, Thread and UserId. The topic set
 * adds QMgrName and TopicString, and the loop set handles DateTime, LoopCounter and Time. Date and
 * time patterns come from the given AppSettings.
 */
package com.calvovia.mmes.ui.tokens;

import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.ByteArrayBuffer;
import com.calvovia.common.license.LicenseKeyStore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Replaces tokens with values {1} Broker tokens {2} Topic tokens {3} Loop tokens
 * 
 */
public class TokenReplacer {

	private static final String LOG_TAG = "ReplaceTokens";

	public static byte[] replaceBrokerTokens(byte[] array, AppSettings appSettings, int thread, String brokerName, String name) {
		DebugLog.trace(LOG_TAG, "replace", "{1}");

		ByteArrayBuffer buffer = new ByteArrayBuffer(array);

		// Quick exit: with no "${" anywhere, no date format is built and no copy is made.
		int index = buffer.indexOf("${");
		if (index == -1) {
			/*
			 * There are no tokens, just return the original buffer
			 */
			return array;
		}
		// SimpleDateFormat throws IllegalArgumentException if the stored pattern is invalid.
		SimpleDateFormat sdfDate = new SimpleDateFormat(appSettings.getDateFormat());

		// Tokens are tried in a fixed order against the text as already substituted, so a value
		// containing later token text is replaced too. For example, a broker name containing
		// ${Date} gets the date.
		index = buffer.indexOf("${BrokerName}");
		if (index != -1) {
			String bytes1 = "${BrokerName}";
			// getBytes() uses the platform default charset; a null brokerName throws
			// NullPointerException here.
			buffer.replace(bytes1.getBytes(), brokerName.getBytes());
		}
		index = buffer.indexOf("${Date}");
		if (index != -1) {
			String bytes1 = "${Date}";
			buffer.replace(bytes1.getBytes(), sdfDate.format(new Date()).getBytes());
		}
		// With a null name, any ${FileName} text stays in the output unchanged.
		if (null != name) {
			index = buffer.indexOf("${FileName}");
			if (index != -1) {
				String bytes1 = "${FileName}";
				buffer.replace(bytes1.getBytes(), name.getBytes());
			}
		}
		index = buffer.indexOf("${Hostname}");
		if (index != -1) {
			String bytes1 = "${Hostname}";
			// Replaced with a system property; if that property is unset, calling getBytes on it
			// throws NullPointerException.
			buffer.replace(bytes1.getBytes(), System.getProperty("Calvovia.Program.Hostname").getBytes());
		}
		index = buffer.indexOf("${Thread}");
		if (index != -1) {
			String bytes1 = "${Thread}";
			// The thread number is written in decimal, so thread 3 becomes "3".
			buffer.replace(bytes1.getBytes(), Integer.toString(thread).getBytes());
		}
		index = buffer.indexOf("${UserId}");
		if (index != -1) {
			String bytes1 = "${UserId}";
			buffer.replace(bytes1.getBytes(), LicenseKeyStore.getUserId().getBytes());
		}

		return buffer.toByteArray();
	}

	public static byte[] replaceTopicTokens(byte[] array, AppSettings appSettings, int thread, String brokerName, String topicString, String name) {
		DebugLog.trace(LOG_TAG, "replace", "{2}");

		ByteArrayBuffer buffer = new ByteArrayBuffer(array);

		int index = buffer.indexOf("${");
		if (index == -1) {
			/*
			 * There are no tokens, just return the original buffer
			 */
			return array;
		}
		SimpleDateFormat sdfDate = new SimpleDateFormat(appSettings.getDateFormat());

		index = buffer.indexOf("${BrokerName}");
		if (index != -1) {
			String bytes1 = "${BrokerName}";
			buffer.replace(bytes1.getBytes(), brokerName.getBytes());
		}
		index = buffer.indexOf("${Date}");
		if (index != -1) {
			String bytes1 = "${Date}";
			buffer.replace(bytes1.getBytes(), sdfDate.format(new Date()).getBytes());
		}
		if (null != name) {
			index = buffer.indexOf("${FileName}");
			if (index != -1) {
				String bytes1 = "${FileName}";
				buffer.replace(bytes1.getBytes(), name.getBytes());
			}
		}
		index = buffer.indexOf("${Hostname}");
		if (index != -1) {
			String bytes1 = "${Hostname}";
			buffer.replace(bytes1.getBytes(), System.getProperty("Calvovia.Program.Hostname").getBytes());
		}
		// Filled with brokerName, the same value as ${BrokerName}.
		index = buffer.indexOf("${QMgrName}");
		if (index != -1) {
			String bytes1 = "${QMgrName}";
			buffer.replace(bytes1.getBytes(), brokerName.getBytes());
		}
		index = buffer.indexOf("${Thread}");
		if (index != -1) {
			String bytes1 = "${Thread}";
			buffer.replace(bytes1.getBytes(), Integer.toString(thread).getBytes());
		}
		index = buffer.indexOf("${TopicString}");
		if (index != -1) {
			String bytes1 = "${TopicString}";
			// Only this topic method handles ${TopicString}; the broker method leaves it as
			// literal text.
			buffer.replace(bytes1.getBytes(), topicString.getBytes());
		}
		index = buffer.indexOf("${UserId}");
		if (index != -1) {
			String bytes1 = "${UserId}";
			buffer.replace(bytes1.getBytes(), LicenseKeyStore.getUserId().getBytes());
		}

		return buffer.toByteArray();
	}

	/**
	 * Per-loop substitution. It is separate from the broker and topic sets, so timestamps and
	 * counters can differ on each pass.
	 */
	public static byte[] replaceLoopTokens(byte[] array, AppSettings appSettings, int loop) {
		DebugLog.trace(LOG_TAG, "replace", "{3}");

		ByteArrayBuffer buffer = new ByteArrayBuffer(array);

		int index = buffer.indexOf("${");
		if (index == -1) {
			/*
			 * There are no tokens, just return the original buffer
			 */
			return array;
		}
		// Joins the date and time patterns with one space, so "yyyy-MM-dd" and "HH:mm:ss" make
		// "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat sdfDateTime = new SimpleDateFormat(appSettings.getDateFormat() + " " + appSettings.getTimeFormat());
		SimpleDateFormat sdfTime = new SimpleDateFormat(appSettings.getTimeFormat());

		index = buffer.indexOf("${DateTime}");
		if (index != -1) {
			String bytes1 = "${DateTime}";
			buffer.replace(bytes1.getBytes(), sdfDateTime.format(new Date()).getBytes());
		}
		index = buffer.indexOf("${LoopCounter}");
		if (index != -1) {
			String bytes1 = "${LoopCounter}";
			// A loop value of 12 becomes the text "12".
			buffer.replace(bytes1.getBytes(), Integer.toString(loop).getBytes());
		}
		index = buffer.indexOf("${Time}");
		if (index != -1) {
			String bytes1 = "${Time}";
			buffer.replace(bytes1.getBytes(), sdfTime.format(new Date()).getBytes());
		}
		return buffer.toByteArray();
	}
}
