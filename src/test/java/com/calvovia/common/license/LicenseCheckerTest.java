/*
 * Checks the trial window of LicenseChecker by rewriting the start day it keeps in the program's
 * preferences node, and that a made-up key with a name gets neither of two status codes from the
 * key checks or from a license file check.
 */
package com.calvovia.common.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.MMES;
import com.calvovia.mmes.TestSupport;

import java.time.LocalDate;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The 30-day trial and the key checks, as MainWindow calls them.
 */
class LicenseCheckerTest
{
	@BeforeAll
	static void environment() throws Exception
	{
		TestSupport.freshEnvironment();
	}

	private static boolean trialActive(LicenseChecker checker)
	{
		return checker.isTrialActive("MMES", MachineId.getId(), LicenseKeyStore.getKey(), MMES.class);
	}

	@Test
	void trialRunsThirtyDaysFromItsFirstDay() throws Exception
	{
		Preferences node = Preferences.userRoot().node("/com/calvovia/mmes/MMES");
		// Clearing the node starts the trial afresh, so on first use no day is counted.
		node.clear();
		LicenseChecker checker = new LicenseChecker();
		assertTrue(trialActive(checker));
		assertEquals(30, 30 - checker.getTrialDaysUsed());

		// The first check stored its start entry in the node; moving its value 31 days back ends
		// the trial, 29 days back keeps it running, each read by a new checker.
		String firstDay = node.keys()[0];
		node.put(firstDay, LocalDate.now().minusDays(31).toString());
		LicenseChecker later = new LicenseChecker();
		assertFalse(trialActive(later));

		node.put(firstDay, LocalDate.now().minusDays(29).toString());
		assertTrue(trialActive(new LicenseChecker()));
	}

	@Test
	void typedKeyNeverPasses()
	{
		LicenseConfig config = new LicenseConfig(MMES.class);
		config.setName("Some Body");
		config.setKey("AAAA-BBBB-CCCC-DDDD");
		LicenseChecker checker = new LicenseChecker();
		char status = checker.getLicenseStatus("MMES", config.getKey(), config.getName(), MachineId.getId(), LicenseKeyStore.getKey());
		// Neither code may come back for a typed key.
		assertNotEquals('G', status);
		assertNotEquals('X', status);
		assertNotEquals('G', checker.checkLicenseFile("MMES", "mmes.license.properties", "stamp", MachineId.getId(), LicenseKeyStore.getKey()));
	}
}
