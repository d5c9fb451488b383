/*
 * Collects the web service address and the string keys of stored settings in one class; because it
 * extends BaseConstants, the broadcast values the base screens use can also be reached as
 * Constants members.
 */
package com.zallelix.user.constant;

import com.zallelix.user.library.constants.BaseConstants;

/**
 * App settings and the keys of the "config" preferences (see DbConfig).
 */
public class Constants extends BaseConstants {

	/** Web service address; tests and local runs set -Dzallelix.server=http://127.0.0.1:port. */
	public static final String SERVER_URL = System.getProperty("zallelix.server", "https://service.example");

	/**
	 * Each value is the name an entry is stored under. The constant's name can change freely, but
	 * changing its string loses access to whatever was saved under the old one, and two equal
	 * strings would share one entry.
	 */
	public static final String SYS_VERSION = "sys_version";
	public static final String ANDROID_ID = "android_id";
	public static final String IGNORE_VERSION_CODE = "ignore_version_code";
	public static final String IS_FIRST = "is_first";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String DENSITY = "density";
	public static final String NETWORK_MODE = "network_mode";
	public static final String AUTO_SHARE = "auto_share";
	public static final String USER_ID = "user_id";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String MOBILE = "mobile";
	public static final String TOKEN = "token";
	public static final String STATE = "state";
	public static final String ISTEL = "istel";
	public static final String SEX = "sex";
	public static final String CITY = "city";
	public static final String USER_AVATAR = "user_avatar";
	public static final String HOME_CATEGOTY = "home_categoty";
	public static final String MORE_CATEGOTY = "more_categoty";
	public static final String BANNER = "banner";
	public static final String CATALOG = "catalog";
}
