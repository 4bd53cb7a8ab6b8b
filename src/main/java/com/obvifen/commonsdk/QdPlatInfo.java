/*
 * Holds the channel's settings as Properties loaded once per process when the first Activity asks
 * for them, and turns them into typed values and into the maps sent to the common server. The
 * instance methods need getInstance(Activity) to have run. The static appid, appkey and IP helpers
 * work without it and read the asset again when no instance exists.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The channel's platform settings, read once from the asset obvifen_platinfo.properties.
 */
public class QdPlatInfo {
	private static final String TAG = QdPlatInfo.class.getName();
	private static final String SETTINGS = "obvifen_platinfo.properties";
	/**
	 * The first getInstance(Activity) sets this and it lasts for the process; activities passed in
	 * later are ignored.
	 */
	private static QdPlatInfo instance = null;

	private Context mContext;
	private Properties settings;

	private QdPlatInfo(Activity activity) {
		// Keeps the application context, so holding it does not keep the activity alive.
		mContext = activity.getApplicationContext();
		settings = load(activity);
	}

	public static synchronized QdPlatInfo getInstance(Activity activity) {
		if (instance == null) {
			instance = new QdPlatInfo(activity);
		}
		return instance;
	}

	/** Throws NullPointerException until getInstance(Activity) has created the instance. */
	public static QdPlatInfo getInstance() {
		if (instance == null) {
			throw new NullPointerException("QdPlatInfo not created");
		}
		return instance;
	}

	/**
	 * A missing or unreadable asset is logged and leaves the properties empty, so the getters fall
	 * back: flags give false, named strings give "", and getPlatInfoValue gives null.
	 */
	private static Properties load(Context context) {
		Properties props = new Properties();
		try {
			InputStream in = context.getAssets().open(SETTINGS);
			try {
				// The file is read as UTF-8 through a Reader rather than as a raw stream in
				// ISO-8859-1, so non-Latin values load intact.
				props.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			QdLogger.e(TAG, "cannot read " + SETTINGS + ": " + e);
		}
		return props;
	}

	public Context getContext() {
		return mContext;
	}

	public String getPlatInfoValue(String key) {
		return settings.getProperty(key);
	}

	public String getComSdkSettingValue(String key) {
		return getPlatInfoValue(key);
	}

	private boolean flag(String key) {
		// The value is trimmed and parsed with parseBoolean: " true " and "TRUE" give true, while
		// "1" or "yes" give false.
		return Boolean.parseBoolean(settings.getProperty(key, "false").trim());
	}

	public boolean getIsDebugMode() {
		return flag("IsDebugMode");
	}

	public boolean getForceValidateUserInfo() {
		return flag("ForceValidateUserInfo");
	}

	public boolean getForceSDKUID() {
		return flag("ForceSDKUID");
	}

	public boolean getForceUseCommonPayNo() {
		return flag("ForceUseCommonPayNo");
	}

	public String getDitchName() {
		return settings.getProperty("DitchName", "");
	}

	public String getDitchId() {
		return settings.getProperty("DitchId", "");
	}

	public String getSdkProviderName() {
		return settings.getProperty("SdkProviderName", "");
	}

	public String getSdkVersion() {
		return settings.getProperty("SdkVersion", "");
	}

	/** The common SDK's side of a request to the common server. */
	public Map<String, String> getCommonSdkInfo() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("commonGameID", getCommAppid(mContext));
		info.put("ditchName", getDitchName());
		info.put("ditchId", getDitchId());
		// Read from the key ChanelID and sent as channelId.
		info.put("channelId", settings.getProperty("ChanelID", ""));
		info.put("sdk", getSdkProviderName());
		info.put("sdkVersion", getSdkVersion());
		info.put("commonSdkVersion", CommonSdkFactory.getCommonSdkVersion());
		info.put("svn_version", CommonSdkFactory.getSvnVersion());
		return info;
	}

	/** The app's package name and version. */
	public Map<String, String> getAppPackageInfo() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("packageName", mContext.getPackageName());
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			// String.valueOf turns a missing versionName into "null"; if the lookup throws, the
			// map holds only packageName.
			info.put("versionName", String.valueOf(pi.versionName));
			info.put("versionCode", String.valueOf(pi.versionCode));
		} catch (Exception e) {
			QdLogger.e(TAG, "no package info: " + e);
		}
		return info;
	}

	/** The game's common appid: the one init set, else the settings' commonsdk_appid. */
	public static String getCommAppid(Context context) {
		if (ComSDKAbstract.AppId != null) {
			// A non-null AppId wins even when the settings hold another value.
			return ComSDKAbstract.AppId;
		}
		return setting(context, "commonsdk_appid");
	}

	/** The game's common appkey: the one init set, else the settings' commonsdk_appkey. */
	public static String getCommAppkey(Context context) {
		if (ComSDKAbstract.AppKey != null) {
			return ComSDKAbstract.AppKey;
		}
		return setting(context, "commonsdk_appkey");
	}

	private static String setting(Context context, String key) {
		// Uses the loaded instance's settings when there is one; otherwise each call reads the
		// asset afresh from the given context.
		Properties props = instance != null ? instance.settings : load(context);
		return props.getProperty(key, "");
	}

	/** The device's first non-loopback IPv4 address, or "" when it has none. */
	public static String getLocalHostIp() {
		try {
			// Stops at the first match in interface order, so with several networks the result
			// depends on that order.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any exception while enumerating is logged and leads to the empty result.
			QdLogger.e(TAG, "no local ip: " + e);
		}
		return "";
	}
}
