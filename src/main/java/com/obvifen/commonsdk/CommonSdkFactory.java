package com.obvifen.commonsdk;

/**
 * The common SDK's version strings, sent to the common server with logins and statistics.
 */
public class CommonSdkFactory {
	private static final String COMMON_SDK_VERSION = "3.2.0";
	private static final String SVN_VERSION = "1024";

	public static String getCommonSdkVersion() {
		return COMMON_SDK_VERSION;
	}

	public static String getSvnVersion() {
		return SVN_VERSION;
	}
}
