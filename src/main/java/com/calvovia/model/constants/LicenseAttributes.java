/*
 * Attribute key names for license data. LICENSE_KEY_ALT and ACCESS_CODE_KEY_ALT hold exactly the
 * same strings as LICENSE_KEY and ACCESS_CODE_KEY, so either name yields an equal key.
 */
package com.calvovia.model.constants;

public class LicenseAttributes {

	public final static String LICENSE_KEY = "License";
	public final static String ACCESS_CODE_KEY = "AccessCode";
	public final static String NAME_KEY = "Name";
	public final static String EMAIL_KEY = "Email";
	public final static String COMPANY_KEY = "Company";
	public final static String EXPIRATION_KEY = "Expiration";
	
	public final static String USER_NAME_KEY = "UserName";
	public final static String EMAIL_ADDRESS_KEY = "EmailAddress";
	
	public final static String LICENSE_KEY_ALT = "License";
	public final static String ACCESS_CODE_KEY_ALT = "AccessCode";
	
}
