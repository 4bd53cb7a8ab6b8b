/*
 * Declares the hooks a plugin can receive: account events, payments and order checks, role and
 * server events, push and web pages, and the game activity's lifecycle. Only the four identity
 * getters are abstract.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of every plugin that QdPluginsManager loads. The name, version, type and description are
 * the plugin's own; every other call does nothing unless the plugin overrides it.
 */
public abstract class IPlugin {
	public abstract String getVersion();

	public abstract String getName();

	public abstract int getType();

	public abstract String getDescription();

	/**
	 * Receives the game activity, the binder and string parameters; the default ignores them.
	 */
	public void onCreate(Activity context, BinderLayer binder, Map<String, String> params) {
	}

	public void register() {
	}

	public void register(String uid) {
	}

	public void loginSucc() {
	}

	public void preLogin() {
	}

	public void logout() {
	}

	public void getSdkUid(JSONObject json) {
	}

	public void pay(Map<String, Object> params) {
	}

	public void onPay(Map<String, Object> params) {
	}

	public void paySucc(Bundle bundle) {
	}

	/**
	 * CheckOrderRunable passes paid orders, as params with "money" added, to
	 * QdPluginsManager.checkOrderStatus.
	 */
	public void checkOrderStatus(Map<String, Object> params) {
	}

	public void faceRecognition(Map<String, Object> params) {
	}

	public void onEnterServer(Map<String, Object> params) {
	}

	public void onCreateRole(Map<String, Object> params) {
	}

	public void onLevelUp(Map<String, Object> params) {
	}

	public void firstEnter(String uid) {
	}

	public void onWebus(Map<String, Object> params) {
	}

	public void openNotification() {
	}

	public void openGuideWebview(Map<String, Object> params) {
	}

	/**
	 * Returns an empty string rather than null when a plugin does not override it.
	 */
	public String isCheckPushOpen() {
		return "";
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
