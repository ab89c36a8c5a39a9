package com.calvovia.common.license;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.model.constants.LicenseAttributes;

import java.util.prefs.Preferences;

/**
 * The registration details as entered by the user, kept in the Preferences node of the
 * application class (MMES.class gives /com/calvovia/mmes/MMES). Every getter answers "" when
 * nothing is stored. Storing a value here does not license anything: LicenseChecker decides.
 */
public class LicenseConfig
{
	private static final String LICENSE_FILE_KEY = "LicenseFile";
	private static final String STAMP_KEY = "Stamp";

	private final Preferences prefs;

	public LicenseConfig(Class<?> appClass)
	{
		DebugLog.log("");
		prefs = Preferences.userRoot().node("/" + appClass.getName().replace('.', '/'));
	}

	public String getKey()
	{
		return prefs.get(LicenseAttributes.LICENSE_KEY, "");
	}

	public String getLicenseKey()
	{
		return getKey();
	}

	public void setKey(String key)
	{
		DebugLog.log("");
		prefs.put(LicenseAttributes.LICENSE_KEY, key);
	}

	public String getName()
	{
		return prefs.get(LicenseAttributes.NAME_KEY, "");
	}

	public String getLicenseName()
	{
		return getName();
	}

	public String getLicenseOwner()
	{
		return getName();
	}

	public String getLicenseUser()
	{
		return getName();
	}

	public String getLicensee()
	{
		return getName();
	}

	public String getRegisteredName()
	{
		return getName();
	}

	public String getLicenseId()
	{
		return getName();
	}

	public void setName(String name)
	{
		DebugLog.log("name=" + name);
		prefs.put(LicenseAttributes.NAME_KEY, name);
	}

	public String getEmail()
	{
		return prefs.get(LicenseAttributes.EMAIL_KEY, "");
	}

	public void setEmail(String email)
	{
		DebugLog.log("email=" + email);
		prefs.put(LicenseAttributes.EMAIL_KEY, email);
	}

	public String getCompany()
	{
		return prefs.get(LicenseAttributes.COMPANY_KEY, "");
	}

	public void setCompany(String company)
	{
		DebugLog.log("company=" + company);
		prefs.put(LicenseAttributes.COMPANY_KEY, company);
	}

	/**
	 * Path of a licence file, "" when none is configured.
	 */
	public String getLicenseFile()
	{
		return prefs.get(LICENSE_FILE_KEY, "");
	}

	public String getStamp()
	{
		return prefs.get(STAMP_KEY, "");
	}
}
