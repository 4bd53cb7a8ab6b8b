package com.obvifen.commonsdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.util.HttpRequestUtil;
import com.obvifen.commonsdk.util.QdDeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the player's phone number and the installed apps to the common server. Each call makes
 * its request on the calling thread and returns the server's code as text: "0" on success,
 * another text on any failure ("-1" when there was no answer).
 */
public class DeviceRequest {
	private static final String TAG = DeviceRequest.class.getName();
	private HttpRequestUtil http = new HttpRequestUtil();

	public String doRequestSendPhoneNum(String phone) {
		try {
			JSONObject data = base();
			data.put("phone", phone);
			return post(QdConfig.UserPhoneUrl, QdConfig.UserPhoneUrl_backup, data);
		} catch (Exception e) {
			QdLogger.e(TAG, "send phone failed: " + e);
			return "-1";
		}
	}

	/** ac "check" asks whether the list is wanted; "push_data" sends the installed packages' names. */
	public String doRequestSendAppList(String ac, Context context) {
		try {
			JSONObject data = base();
			data.put("ac", ac);
			if ("push_data".equals(ac)) {
				JSONArray apps = new JSONArray();
				for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
					apps.put(pi.packageName);
				}
				data.put("apps", apps);
			}
			return post(QdConfig.DeviceAppUrl, QdConfig.DeviceAppUrl_backup, data);
		} catch (Exception e) {
			QdLogger.e(TAG, "send app list failed: " + e);
			return "-1";
		}
	}

	private JSONObject base() throws Exception {
		JSONObject data = new JSONObject();
		data.put("uid", ComSDKAbstract.UID);
		data.put("commonGameID", ComSDKAbstract.AppId);
		data.put("ditchId", QdPlatInfo.getInstance().getDitchId());
		data.put("android_id", QdDeviceInfo.getInstance().getAndroidId());
		return data;
	}

	private String post(String url, String backupUrl, JSONObject data) throws Exception {
		String answer = http.httpPostWithRetry(url, backupUrl, "data=" + data.toString());
		return new JSONObject(answer).get("code").toString();
	}
}
