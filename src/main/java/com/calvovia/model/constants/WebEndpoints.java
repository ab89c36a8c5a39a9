/*
 * Path and page names kept apart from SITE_URL, which has no trailing slash, so joining them needs
 * added separators.
 */
package com.calvovia.model.constants;

public class WebEndpoints {
	
	public static final String SCRIPTS_PATH = "lscripts";
	public static final String TODAY_PAGE = "today.php";
	public static final String ONLINE_REG_PAGE = "cw_online_reg.php";
	public static final String SITE_URL = "https://www.vendor.example";
	
}
