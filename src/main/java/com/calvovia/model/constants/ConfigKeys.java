/*
 * Property keys that share one dotted prefix, plus LANG_BUNDLE. LANG_BUNDLE differs in form: it is
 * a resource bundle base name with a slash, not a dot, before its final part.
 */
package com.calvovia.model.constants;

public class ConfigKeys {

	public static final String USER_GUIDE_KEY = "Calvovia.User.Guide";
	
	public static final String MASTER_PROGRAM_KEY = "Calvovia.Master.Program";
	
	public static final String SCRIPT_PROGRAM_KEY = "Calvovia.Script.Program";
	
	public static final String FONT_FIXED_WIDTH_SIZE_KEY = "Calvovia.Font.Fixed.Width.Size";
	
	public static final String FONT_FIXED_WIDTH_NAME_KEY = "Calvovia.Font.Fixed.Width.Name";

	public static final String PROGRAM_HOSTNAME_KEY = "Calvovia.Program.Hostname";
	
	/**
	 * A separate key from PROGRAM_HOSTNAME_KEY, so the plain and canonical host names are stored
	 * apart.
	 */
	public static final String PROGRAM_CANONICAL_HOSTNAME_KEY = "Calvovia.Program.Canonical.Hostname";

	public static final String APPLICATION_NAME_KEY = "Calvovia.Application.Name";

	public final static String LANG_BUNDLE = "com.calvovia.utils.lang/Lang";
}
