package com.obvifen.commonsdk.configure;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvifen.commonsdk.QdPlatInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The common server's URLs and the common SDK's config values. Each URL has a backup on its own
 * domain; BinderLayer swaps the release domains for the debug ones in the debug environment.
 * A value is looked up in this run's values, then in the saved config, then in the platform
 * settings asset.
 */
public class QdConfig {
	public static String Release_Domain = "https://common.sdk.example";
	public static String Release_Domain_backup = "https://common-backup.sdk.example";
	public static String Debug_Domain = "https://common-test.sdk.example";
	public static String Debug_Domain_backup = "https://common-test-backup.sdk.example";

	public static String ConFigUrl = Release_Domain + "/comsdk/config";
	public static String LoginEntranceUrl = Release_Domain + "/comsdk/login";
	public static String PayNoUrl = Release_Domain + "/comsdk/payno";
	public static String UserPhoneUrl = Release_Domain + "/comsdk/phone";
	public static String DeviceAppUrl = Release_Domain + "/comsdk/applist";
	public static String ActivateUrl = Release_Domain + "/comsdk/activate";
	public static String CreateVodeUrl = Release_Domain + "/comsdk/vcode";
	public static String UserIdentityUrl = Release_Domain + "/comsdk/identity";
	public static String CheckPayResUrl = Release_Domain + "/comsdk/order";
	public static String CommonLostStatistisUrl = Release_Domain + "/comsdk/lost";

	public static String ConFigUrl_backup = Release_Domain_backup + "/comsdk/config";
	public static String LoginEntranceUrl_backup = Release_Domain_backup + "/comsdk/login";
	public static String PayNoUrl_backup = Release_Domain_backup + "/comsdk/payno";
	public static String UserPhoneUrl_backup = Release_Domain_backup + "/comsdk/phone";
	public static String DeviceAppUrl_backup = Release_Domain_backup + "/comsdk/applist";
	public static String ActivateUrl_backup = Release_Domain_backup + "/comsdk/activate";
	public static String CreateVodeUrl_backup = Release_Domain_backup + "/comsdk/vcode";
	public static String UserIdentityUrl_backup = Release_Domain_backup + "/comsdk/identity";
	public static String CheckPayResUrl_backup = Release_Domain_backup + "/comsdk/order";
	public static String CommonLostStatistisUrl_backup = Release_Domain_backup + "/comsdk/lost";

	public static final String Qd_ComSdk_UID = "Qd_ComSdk_UID";
	public static final String Qd_ComSdk_Time = "Qd_ComSdk_Time";
	public static final String Qd_ComSdk_Token = "Qd_ComSdk_Token";
	public static final String Qd_Sdk_UID = "Qd_Sdk_UID";
	public static final String Qd_Performance_Post_URL = "Qd_Performance_Post_URL";
	public static final String Qd_LogCat_Post_URL = "Qd_LogCat_Post_URL";
	public static final String Qd_LogCat_Enabled = "Qd_LogCat_Enabled";
	public static final String Qd_ObvifenPay_Enabled = "Qd_ObvifenPay_Enabled";

	/** The SharedPreferences file that keeps the saved config between runs. */
	public static final String STORE = "obvifen_common_config";

	/** Values set in this run. */
	private static Map<String, String> values = new HashMap<String, String>();

	public static synchronized String get(String key) {
		String value = values.get(key);
		if (value == null) {
			value = store().getString(key, null);
		}
		if (value == null) {
			value = QdPlatInfo.getInstance().getPlatInfoValue(key);
		}
		return value;
	}

	public static synchronized void set(String key, String value) {
		values.put(key, value);
	}

	/** Sets the value for this run and saves it for later runs. */
	public static synchronized void updateGlobalConfigValue(String key, String value) {
		values.put(key, value);
		store().edit().putString(key, value).apply();
	}

	private static SharedPreferences store() {
		return QdPlatInfo.getInstance().getContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}
}
