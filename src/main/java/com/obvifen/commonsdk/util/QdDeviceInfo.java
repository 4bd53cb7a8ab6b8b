/*
 * Collects facts about the device into a string map, using the application context taken from the
 * first activity passed in. It is a singleton: getInstance(Activity) creates it, and the
 * no-argument form only returns it. When a value can't be read, the map gets a fallback text
 * instead of null.
 */
package com.obvifen.commonsdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obvifen.commonsdk.QdLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * What the device tells about itself, sent with each request to the common server.
 */
public class QdDeviceInfo {
	private static final String TAG = QdDeviceInfo.class.getName();
	private static QdDeviceInfo instance = null;

	private Context mContext;

	private QdDeviceInfo(Activity activity) {
		// The application context lives as long as the app, so keeping it in the singleton does
		// not hold on to the activity.
		mContext = activity.getApplicationContext();
	}

	public static synchronized QdDeviceInfo getInstance(Activity activity) {
		if (instance == null) {
			instance = new QdDeviceInfo(activity);
		}
		return instance;
	}

	/** Throws NullPointerException until getInstance(Activity) has created the instance. */
	public static QdDeviceInfo getInstance() {
		if (instance == null) {
			throw new NullPointerException("QdDeviceInfo not created");
		}
		return instance;
	}

	/** "" where the device won't tell (no permission, or Android 10 and later). */
	@SuppressWarnings("deprecation")
	public String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Can throw, for example SecurityException when the phone-state permission is missing;
			// the catch turns that into "".
			String imei = tm.getDeviceId();
			return imei != null ? imei : "";
		} catch (Exception e) {
			QdLogger.i(TAG, "no IMEI: " + e);
			return "";
		}
	}

	public String getAndroidId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	@SuppressWarnings("deprecation")
	private String getNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// "none" covers both no active network and a network that exists but is not connected.
			if (info == null || !info.isConnected()) {
				return "none";
			}
			// Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Exception e) {
			return "unknown";
		}
	}

	public Map<String, String> getDeviceInfo() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		Map<String, String> info = new HashMap<String, String>();
		info.put("model", Build.MODEL);
		info.put("manufacturer", Build.MANUFACTURER);
		info.put("os_version", Build.VERSION.RELEASE);
		info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
		info.put("imei", getIMEI());
		info.put("android_id", getAndroidId());
		// Current-orientation pixels, for example 1080x2340 in portrait.
		info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
		info.put("network", getNetwork());
		return info;
	}
}
