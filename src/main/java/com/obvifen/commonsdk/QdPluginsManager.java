package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the plugins that the plugin list asset names and hands every BinderLayer call to each of
 * them. The asset is a JSON object: each key is a plugin name, loaded as the class
 * com.obvifen.plugin.<name>.QdPlugin, and its value holds that plugin's params.
 */
public class QdPluginsManager {
	private static final String TAG = QdPluginsManager.class.getName();
	private static final String PLUGIN_LIST = "obvifen_plugins.json";
	private static final String FACE_PLUGIN = "RealFace";
	private static QdPluginsManager instance = null;

	private Activity mActivity;
	private BinderLayer mBinder;
	/** The loaded plugins by their name in the list, in list order, and each one's params. */
	private Map<String, IPlugin> plugins = new LinkedHashMap<String, IPlugin>();
	private Map<String, Map<String, String>> pluginParams = new HashMap<String, Map<String, String>>();

	private interface PluginCall {
		void run(String name, IPlugin plugin);
	}

	/**
	 * Throws NullPointerException until getInstance(Activity, BinderLayer) has created the manager;
	 * BinderLayer's initAll relies on that.
	 */
	public static QdPluginsManager getInstance() {
		if (instance == null) {
			throw new NullPointerException("QdPluginsManager not created");
		}
		return instance;
	}

	public static synchronized QdPluginsManager getInstance(Activity activity, BinderLayer binder) {
		if (instance == null) {
			instance = new QdPluginsManager(activity, binder);
		}
		return instance;
	}

	private QdPluginsManager(Activity activity, BinderLayer binder) {
		mActivity = activity;
		mBinder = binder;
		JSONObject list;
		try {
			list = new JSONObject(readAsset(activity, PLUGIN_LIST));
		} catch (Exception e) {
			QdLogger.e(TAG, "no plugin list " + PLUGIN_LIST + ": " + e);
			return;
		}
		Iterator<String> names = list.keys();
		while (names.hasNext()) {
			String name = names.next();
			String className = "com.obvifen.plugin." + name + ".QdPlugin";
			try {
				IPlugin plugin = (IPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
				Map<String, String> params = new HashMap<String, String>();
				JSONObject json = list.optJSONObject(name);
				if (json != null) {
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						params.put(key, String.valueOf(json.get(key)));
					}
				}
				plugins.put(name, plugin);
				pluginParams.put(name, params);
				QdLogger.i(TAG, "plugin loaded: " + plugin.getDescription());
			} catch (Throwable e) {
				QdLogger.e(TAG, "plugin " + className + " not loaded, skipped: " + e);
			}
		}
	}

	private static String readAsset(Activity activity, String name) throws Exception {
		InputStream in = activity.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Calls every plugin in list order; one plugin's failure is logged and does not stop the others. */
	private void each(String what, PluginCall call) {
		for (Map.Entry<String, IPlugin> entry : plugins.entrySet()) {
			try {
				call.run(entry.getKey(), entry.getValue());
			} catch (Exception e) {
				QdLogger.e(TAG, entry.getKey() + " " + what + " failed: " + e);
			}
		}
	}

	public void onCreate() {
		each("onCreate", (name, p) -> p.onCreate(mActivity, mBinder, pluginParams.get(name)));
	}

	public boolean judgeExistPlugin(String name) {
		for (IPlugin plugin : plugins.values()) {
			if (plugin.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasRealFacePlugin() {
		return judgeExistPlugin(FACE_PLUGIN);
	}

	/** The plugins' non-empty answers joined with ",". */
	public String isCheckPushOpen() {
		StringBuilder sb = new StringBuilder();
		for (IPlugin plugin : plugins.values()) {
			String answer = plugin.isCheckPushOpen();
			if (answer != null && answer.length() > 0) {
				sb.append(sb.length() > 0 ? "," : "").append(answer);
			}
		}
		return sb.toString();
	}

	public void register(String uid) {
		each("register", (name, p) -> p.register(uid));
	}

	public void loginSucc() {
		each("loginSucc", (name, p) -> p.loginSucc());
	}

	public void preLogin() {
		each("preLogin", (name, p) -> p.preLogin());
	}

	public void logout() {
		each("logout", (name, p) -> p.logout());
	}

	public void getSdkUid(JSONObject json) {
		each("getSdkUid", (name, p) -> p.getSdkUid(json));
	}

	public void pay(Map<String, Object> params) {
		each("pay", (name, p) -> p.pay(params));
	}

	public void onPay(Map<String, Object> params) {
		each("onPay", (name, p) -> p.onPay(params));
	}

	public void paySucc(Bundle bundle) {
		each("paySucc", (name, p) -> p.paySucc(bundle));
	}

	public void checkOrderStatus(Map<String, Object> params) {
		each("checkOrderStatus", (name, p) -> p.checkOrderStatus(params));
	}

	public void faceRecognition(Map<String, Object> params) {
		each("faceRecognition", (name, p) -> p.faceRecognition(params));
	}

	public void onEnterServer(Map<String, Object> params) {
		each("onEnterServer", (name, p) -> p.onEnterServer(params));
	}

	public void onCreateRole(Map<String, Object> params) {
		each("onCreateRole", (name, p) -> p.onCreateRole(params));
	}

	public void onLevelUp(Map<String, Object> params) {
		each("onLevelUp", (name, p) -> p.onLevelUp(params));
	}

	public void firstEnter(String uid) {
		each("firstEnter", (name, p) -> p.firstEnter(uid));
	}

	public void onWebus(Map<String, Object> params) {
		each("onWebus", (name, p) -> p.onWebus(params));
	}

	public void openNotification() {
		each("openNotification", (name, p) -> p.openNotification());
	}

	public void openGuideWebview(Map<String, Object> params) {
		each("openGuideWebview", (name, p) -> p.openGuideWebview(params));
	}

	public void onResume() {
		each("onResume", (name, p) -> p.onResume());
	}

	public void onPause() {
		each("onPause", (name, p) -> p.onPause());
	}

	public void onStart() {
		each("onStart", (name, p) -> p.onStart());
	}

	public void onStop() {
		each("onStop", (name, p) -> p.onStop());
	}

	public void onRestart() {
		each("onRestart", (name, p) -> p.onRestart());
	}

	public void onDestroy() {
		each("onDestroy", (name, p) -> p.onDestroy());
	}

	public void onNewIntent(Intent intent) {
		each("onNewIntent", (name, p) -> p.onNewIntent(intent));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		each("onActivityResult", (name, p) -> p.onActivityResult(requestCode, resultCode, data));
	}
}
