package com.calvovia.common.license;

import com.calvovia.common.gui.util.DebugLog;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Licence and trial checks.
 *
 * No licence key is issued and there is no licence server. Every key check (getLicenseStatus,
 * check, checkKey, checkLicenseKey, checkOnlineLicense, verifyLicenseKey and checkLicenseFile)
 * answers 'I', "not valid", whatever key, name, file, stamp, machine or date it is given, and
 * none of them contacts the network. checkDaysRemaining answers -1: no expiry is known.
 *
 * The 30-day trial is real and local: on the first trial check its first day is stored in the
 * Preferences node of the application class (MMES.class gives /com/calvovia/mmes/MMES), and the
 * trial runs from that day until 30 days later. isTrialActive and its synonyms answer from it,
 * and getTrialDaysUsed then gives the days since the first day.
 */
public class LicenseChecker
{
	public static final int TRIAL_DAYS = 30;

	private static final char NOT_VALID = 'I';
	private static final String TRIAL_START_KEY = "TrialStart";

	private int trialDaysUsed = 0;

	public LicenseChecker()
	{
		DebugLog.log("");
	}

	/**
	 * Key check: 'G' would mean good and 'X' expired; no key is valid, so the answer is 'I'.
	 */
	public char getLicenseStatus(String product, String licenseKey, String licenseeName, String machineId, String storeKey)
	{
		DebugLog.log("product=" + product + " machineId=" + machineId);
		return NOT_VALID;
	}

	public char check(String product, String licenseKey, String licenseeName, String machineId, String storeKey)
	{
		return getLicenseStatus(product, licenseKey, licenseeName, machineId, storeKey);
	}

	public char checkKey(String product, String licenseKey, String licenseeName, String machineId, String storeKey)
	{
		return getLicenseStatus(product, licenseKey, licenseeName, machineId, storeKey);
	}

	public char checkLicenseKey(String product, String licenseKey, String licenseeName, String machineId, String storeKey)
	{
		return getLicenseStatus(product, licenseKey, licenseeName, machineId, storeKey);
	}

	/**
	 * There is no licence server, so this answers like the local key check and sends nothing.
	 */
	public char checkOnlineLicense(String product, String licenseKey, String licenseeName, String machineId, String storeKey)
	{
		return getLicenseStatus(product, licenseKey, licenseeName, machineId, storeKey);
	}

	public char verifyLicenseKey(String product, String licenseKey, String licenseeName, String machineId, String storeKey)
	{
		return getLicenseStatus(product, licenseKey, licenseeName, machineId, storeKey);
	}

	/**
	 * No licence file is issued either, so no file is valid.
	 */
	public char checkLicenseFile(String product, String licenseFileName, String stamp, String machineId, String storeKey)
	{
		DebugLog.log("product=" + product + " file=" + licenseFileName);
		return NOT_VALID;
	}

	/**
	 * Days left of a licence; -1 as no licence with an expiry date exists.
	 */
	public long checkDaysRemaining(String product, String licenseKey, String licenseeName, String machineId, String storeKey)
	{
		DebugLog.log("product=" + product);
		return -1;
	}

	/**
	 * True while the trial runs: from its first day, stored on the first check, until 30 days
	 * later. A first day that cannot be read, or that lies after today, ends the trial.
	 */
	public boolean isTrialActive(String product, String machineId, String storeKey, Class<?> appClass)
	{
		DebugLog.log("product=" + product);
		Preferences prefs = Preferences.userRoot().node("/" + appClass.getName().replace('.', '/'));
		LocalDate today = LocalDate.now();
		String stored = prefs.get(TRIAL_START_KEY, null);
		if (stored == null)
		{
			stored = today.toString();
			prefs.put(TRIAL_START_KEY, stored);
			try
			{
				prefs.flush();
			}
			catch (BackingStoreException e)
			{
				DebugLog.log("Cannot store the trial start: " + e.getMessage());
			}
		}
		LocalDate firstDay;
		try
		{
			firstDay = LocalDate.parse(stored);
		}
		catch (DateTimeParseException e)
		{
			DebugLog.log("Unreadable trial start: " + stored);
			trialDaysUsed = TRIAL_DAYS;
			return false;
		}
		long used = ChronoUnit.DAYS.between(firstDay, today);
		trialDaysUsed = (int) used;
		DebugLog.log("trial first day=" + firstDay + " days used=" + used);
		return used >= 0 && used < TRIAL_DAYS;
	}

	public boolean checkInstallation(String product, String machineId, String storeKey, Class<?> appClass)
	{
		return isTrialActive(product, machineId, storeKey, appClass);
	}

	public boolean checkLocalLicense(String product, String machineId, String storeKey, Class<?> appClass)
	{
		return isTrialActive(product, machineId, storeKey, appClass);
	}

	public boolean checkRegistration(String product, String machineId, String storeKey, Class<?> appClass)
	{
		return isTrialActive(product, machineId, storeKey, appClass);
	}

	public boolean validateLicense(String product, String machineId, String storeKey, Class<?> appClass)
	{
		return isTrialActive(product, machineId, storeKey, appClass);
	}

	public boolean verify(String product, String machineId, String storeKey, Class<?> appClass)
	{
		return isTrialActive(product, machineId, storeKey, appClass);
	}

	/**
	 * Days since the trial's first day, as found by the last trial check of this instance (30
	 * when the stored first day could not be read).
	 */
	public int getTrialDaysUsed()
	{
		return trialDaysUsed;
	}
}
