package cn.obvifen.sdk.entity;

import android.content.Context;

import cn.obvifen.sdk.QdSdkManager;

import com.obvifen.commonsdk.util.Md5;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The login SDK's account data: the account kept for real-name, the account that last signed in,
 * and the signed request maps for the login server.
 */
public class ObvifenBaseInfo {
	private static ObvifenBaseInfo instance;

	private Map<String, String> loginMap = null;
	private String yuanUsername = "";
	private String yuanPassword = "";

	public static synchronized ObvifenBaseInfo getInstance() {
		if (instance == null) {
			instance = new ObvifenBaseInfo();
		}
		return instance;
	}

	/** Keeps an account (plat_user_name, password) while it goes through real-name. */
	public void SetLoginAuMess(String username, String password) {
		loginMap = new HashMap<String, String>();
		loginMap.put("plat_user_name", username);
		loginMap.put("password", password);
	}

	/** The kept account, or null when none. */
	public Map<String, String> GetLoginAuMess() {
		return loginMap;
	}

	public void clearLogMap() {
		loginMap = null;
	}

	/** The account the login server last accepted. */
	public void setYuanAccount(String username, String password) {
		yuanUsername = username;
		yuanPassword = password;
	}

	public String getYuanpfusername() {
		return yuanUsername;
	}

	public String getYuanpassword() {
		return yuanPassword;
	}

	/** Login with name and password; the password may be empty. Null without a name. */
	public Map<String, String> buildParamsOneKeyMaybeNoPass(Context context, String username, String password, String type) {
		if (isEmpty(username) || isEmpty(type)) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", username);
		params.put("password", password == null ? "" : password);
		params.put("type", type);
		return signed(params);
	}

	/** The real-name check of a name and ID. Null without name, ID or type. */
	public Map<String, String> checkouRealParams(Context context, String realName, String idCard, String username, String password, String type) {
		return realParams("check", realName, idCard, username, password, type);
	}

	/** The real-name commit of a name and ID for the account. Null without name, ID or type. */
	public Map<String, String> getRealRequestMap(Context context, String realName, String idCard, String username, String password, String type) {
		return realParams("commit", realName, idCard, username, password, type);
	}

	private Map<String, String> realParams(String action, String realName, String idCard, String username, String password, String type) {
		if (isEmpty(realName) || isEmpty(idCard) || isEmpty(type)) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("real_name", realName);
		params.put("id_card", idCard);
		params.put("user", username == null ? "" : username);
		params.put("password", password == null ? "" : password);
		params.put("type", type);
		return signed(params);
	}

	/**
	 * Adds appid, time and sign (md5 of the sorted k=v pairs joined by '&', then the app key).
	 * Null before the SDK was started with an app id and key.
	 */
	public Map<String, String> signed(Map<String, String> params) {
		String appId = QdSdkManager.getInstance().getAppId();
		String appKey = QdSdkManager.getInstance().getAppKey();
		if (isEmpty(appId) || isEmpty(appKey)) {
			return null;
		}
		TreeMap<String, String> sorted = new TreeMap<String, String>(params);
		sorted.put("appid", appId);
		sorted.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		sorted.put("sign", Md5.md5Digest(text + appKey));
		return sorted;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
