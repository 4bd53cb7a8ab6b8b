package cn.obvifen.sdk.login.utils;

import android.util.Log;

import cn.obvifen.sdk.utils.CommMessage;

import com.obvifen.commonsdk.util.HttpRequestUtil;

import java.util.Map;

/**
 * Posts the login SDK's requests to the login server, on the calling thread. Each returns the
 * reply body, or null on failure.
 */
public class HttpReq {
	public static String LoginUrl = "https://login.sdk.example/user/login";
	public static String RealUrl = "https://login.sdk.example/user/real";
	public static String SwitchUrl = "https://login.sdk.example/switch";
	public static String AntiUrl = "https://login.sdk.example/user/anti";

	/** Login; the reply is kept for CommMessage.GetSelectsign. */
	public static String doRequest(Map<String, String> params) {
		String rst = post(LoginUrl, params);
		CommMessage.sLoginReply = rst;
		return rst;
	}

	/** Real-name check and commit. */
	public static String doRealRequest(Map<String, String> params) {
		return post(RealUrl, params);
	}

	public static String doSwitchRequest(Map<String, String> params) {
		return post(SwitchUrl, params);
	}

	/** The account's anti-addiction state. */
	public static String doAntiRequest(Map<String, String> params) {
		return post(AntiUrl, params);
	}

	private static String post(String url, Map<String, String> params) {
		try {
			return HttpRequestUtil.doRequest(url, params);
		} catch (Exception e) {
			Log.e("HttpReq", "request failed: " + url + " " + e);
			return null;
		}
	}
}
