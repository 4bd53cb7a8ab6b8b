/*
 * Reads the plugin list asset once, when the manager is first created, and turns each entry into a
 * live plugin by reflection. Each plugin is kept under its list key, in list order, next to a map
 * of its params as strings. Every later call is then handed to all loaded plugins in that order.
 * The manager is a singleton, so getInstance(Activity, BinderLayer) must run before the
 * no-argument form. If the asset is missing or unreadable, no plugins are loaded and every call
 * does nothing; a plugin that fails to load is skipped and the rest still load.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvifen.commonsdk.util.HttpRequestUtil;

import org.json.JSONObject;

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
	/**
	 * Compared with each plugin's getName(), not with its key in the list, so a plugin only
	 * matches if its own name is this text.
	 */
	private static final String FACE_PLUGIN = "RealFace";
	private static QdPluginsManager instance = null;

	private Activity mActivity;
	private BinderLayer mBinder;
	/** The loaded plugins by their name in the list, in list order, and each one's params. */
	private Map<String, IPlugin> plugins = new LinkedHashMap<String, IPlugin>();
	private Map<String, Map<String, String>> pluginParams = new HashMap<String, Map<String, String>>();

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

	/**
	 * Once the manager exists, the activity and binder passed to later calls are ignored.
	 */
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
			// Reads the whole asset into one string; a missing file or invalid JSON lands in the
			// catch, and the maps stay empty.
			list = new JSONObject(new HttpRequestUtil().convertInputStreamToString(activity.getAssets().open(PLUGIN_LIST)));
		} catch (Exception e) {
			QdLogger.e(TAG, "no plugin list " + PLUGIN_LIST + ": " + e);
			return;
		}
		Iterator<String> names = list.keys();
		while (names.hasNext()) {
			String name = names.next();
			// For example, the key RealFace gives com.obvifen.plugin.RealFace.QdPlugin.
			String className = "com.obvifen.plugin." + name + ".QdPlugin";
			try {
				// Needs a no-argument constructor it can call; a missing class, an inaccessible
				// constructor, or a class that is not an IPlugin throws and is caught below.
				IPlugin plugin = (IPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
				Map<String, String> params = new HashMap<String, String>();
				// Returns null when the value is not a JSON object (for example true or a string),
				// and the plugin then gets empty params.
				JSONObject json = list.optJSONObject(name);
				if (json != null) {
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// Non-string values become text: 123 becomes "123", and a nested object
						// becomes its JSON text.
						params.put(key, String.valueOf(json.get(key)));
					}
				}
				// Both maps are filled only after the plugin is built and its params are copied,
				// so a failure earlier leaves neither map with that key.
				plugins.put(name, plugin);
				pluginParams.put(name, params);
				QdLogger.i(TAG, "plugin loaded: " + plugin.getDescription());
			} catch (Throwable e) {
				QdLogger.e(TAG, "plugin " + className + " not loaded, skipped: " + e);
			}
		}
	}

	/** Each plugin in list order, with its params. */
	public void onCreate() {
		for (Map.Entry<String, IPlugin> entry : plugins.entrySet()) {
			// Never null here, because every key in plugins was also put into pluginParams.
			entry.getValue().onCreate(mActivity, mBinder, pluginParams.get(entry.getKey()));
		}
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
		// For answers "a", null, "" and "b" the result is "a,b"; with no plugins, or no non-empty
		// answers, it is "".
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
		for (IPlugin p : plugins.values()) {
			// Like every forwarding method below, this calls the plugins in list order; an
			// exception from one plugin ends the loop, and the plugins after it are not called.
			p.register(uid);
		}
	}

	public void loginSucc() {
		for (IPlugin p : plugins.values()) {
			p.loginSucc();
		}
	}

	public void preLogin() {
		for (IPlugin p : plugins.values()) {
			p.preLogin();
		}
	}

	public void logout() {
		for (IPlugin p : plugins.values()) {
			p.logout();
		}
	}

	public void getSdkUid(JSONObject json) {
		for (IPlugin p : plugins.values()) {
			p.getSdkUid(json);
		}
	}

	public void pay(Map<String, Object> params) {
		for (IPlugin p : plugins.values()) {
			p.pay(params);
		}
	}

	public void onPay(Map<String, Object> params) {
		for (IPlugin p : plugins.values()) {
			p.onPay(params);
		}
	}

	public void paySucc(Bundle bundle) {
		for (IPlugin p : plugins.values()) {
			p.paySucc(bundle);
		}
	}

	public void checkOrderStatus(Map<String, Object> params) {
		for (IPlugin p : plugins.values()) {
			p.checkOrderStatus(params);
		}
	}

	public void faceRecognition(Map<String, Object> params) {
		for (IPlugin p : plugins.values()) {
			// Goes to every loaded plugin, not only the RealFace one; hasRealFacePlugin tells
			// whether that plugin is present.
			p.faceRecognition(params);
		}
	}

	public void onEnterServer(Map<String, Object> params) {
		for (IPlugin p : plugins.values()) {
			p.onEnterServer(params);
		}
	}

	public void onCreateRole(Map<String, Object> params) {
		for (IPlugin p : plugins.values()) {
			p.onCreateRole(params);
		}
	}

	public void onLevelUp(Map<String, Object> params) {
		for (IPlugin p : plugins.values()) {
			p.onLevelUp(params);
		}
	}

	public void firstEnter(String uid) {
		for (IPlugin p : plugins.values()) {
			p.firstEnter(uid);
		}
	}

	public void onWebus(Map<String, Object> params) {
		for (IPlugin p : plugins.values()) {
			p.onWebus(params);
		}
	}

	public void openNotification() {
		for (IPlugin p : plugins.values()) {
			p.openNotification();
		}
	}

	public void openGuideWebview(Map<String, Object> params) {
		for (IPlugin p : plugins.values()) {
			p.openGuideWebview(params);
		}
	}

	public void onResume() {
		for (IPlugin p : plugins.values()) {
			p.onResume();
		}
	}

	public void onPause() {
		for (IPlugin p : plugins.values()) {
			p.onPause();
		}
	}

	public void onStart() {
		for (IPlugin p : plugins.values()) {
			p.onStart();
		}
	}

	public void onStop() {
		for (IPlugin p : plugins.values()) {
			p.onStop();
		}
	}

	public void onRestart() {
		for (IPlugin p : plugins.values()) {
			p.onRestart();
		}
	}

	public void onDestroy() {
		for (IPlugin p : plugins.values()) {
			p.onDestroy();
		}
	}

	public void onNewIntent(Intent intent) {
		for (IPlugin p : plugins.values()) {
			p.onNewIntent(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each plugin gets every result, including those for requests it did not start.
		for (IPlugin p : plugins.values()) {
			p.onActivityResult(requestCode, resultCode, data);
		}
	}
}
