/*
 * Gives each platform call a default, so a channel subclass overrides only what its SDK supports.
 * The defaults log the call's name and return fixed values where a result is needed. The static
 * AppId, AppKey and UID are shared by every instance and read elsewhere, such as in
 * QdPlatInfo.getCommAppid.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of a channel's platform SDK. BinderLayer loads the channel's class by name with the
 * constructor (Activity, BinderLayer) and sends every request to it. A call that the platform does
 * not override has nothing to do there and is only logged.
 */
public abstract class ComSDKAbstract {
	private static final String TAG = ComSDKAbstract.class.getSimpleName();
	/**
	 * Being static, one value serves the whole process, and QdPlatInfo.getCommAppid prefers it
	 * over the settings file once it is set.
	 */
	public static String AppId;
	public static String AppKey;
	/**
	 * DeviceRequest sends this as uid; it is null until something assigns it.
	 */
	public static String UID;

	/**
	 * Protected, so subclasses reach the game activity and the binder directly.
	 */
	protected Activity mActivity;
	protected BinderLayer mBinder;

	public ComSDKAbstract(Activity activity, BinderLayer binder) {
		this.mActivity = activity;
		this.mBinder = binder;
	}

	/**
	 * Used when no platform class could be loaded: init is reported as successful at once.
	 */
	public static void staticCanInit(BinderLayer binder) {
		// Type 100 is the init event; status 0, empty text and no bundle go straight to the
		// binder's proxy callback.
		binder.getProxyCallback().commonCallFunc(100, 0, "", null);
	}

	/**
	 * Replaces the binder passed to the constructor, so later calls through mBinder use the new
	 * one.
	 */
	public void ProtectSetBinder(BinderLayer binder) {
		this.mBinder = binder;
	}

	/**
	 * Every default shares this, so an unhandled call leaves a log line with its name instead of
	 * failing.
	 */
	protected void unhandled(String name) {
		QdLogger.i(TAG, name + ": nothing to do on this platform");
	}

	public void doCannInit() {
		unhandled("doCannInit");
	}

	public void dologin(Map<String, Object> params) {
		unhandled("dologin");
	}

	public void doopenLogin(ICommonCallback callback) {
		unhandled("doopenLogin");
	}

	public void doopenLoginExtra(int type, ICommonCallback callback) {
		unhandled("doopenLoginExtra");
	}

	public void doOpenCommonLogin(ICommonCallback callback) {
		unhandled("doOpenCommonLogin");
	}

	public void doopenPay(Map<String, Object> params, ICommonCallback callback) {
		unhandled("doopenPay");
	}

	public void doPreGetCommonPayNo(Map<String, Object> params) {
		unhandled("doPreGetCommonPayNo");
	}

	public void doOnGetUid(JSONObject response) {
		unhandled("doOnGetUid");
	}

	public void doFaceRecognition(Map<String, Object> params) {
		unhandled("doFaceRecognition");
	}

	/**
	 * Defaults to "0" when the platform has no user type of its own.
	 */
	public String getUserType() {
		return "0";
	}

	public void doSendStatistic(int type, String param, ICommonCallback callback) {
		unhandled("doSendStatistic " + type);
	}

	public void doSendStatistic(int type, Map<String, Object> params) {
		unhandled("doSendStatistic " + type);
	}

	public void doopenUserPanel() {
		unhandled("doopenUserPanel");
	}

	public void dologout(String username, ICommonCallback callback) {
		unhandled("dologout");
	}

	public void doexit() {
		unhandled("doexit");
	}

	/**
	 * Returns 0 unless a platform reports its own login state.
	 */
	public int dogetLoginState(String username) {
		return 0;
	}

	public void dogetError(String username) {
		unhandled("dogetError");
	}

	public void dogetChannelId() {
		unhandled("dogetChannelId");
	}

	/**
	 * Returns the shared AppId, which stays null until it is set, rather than a platform-specific
	 * id.
	 */
	public String dogetPlatformAppId() {
		return AppId;
	}

	public void doplayAnimation() {
		unhandled("doplayAnimation");
	}

	public void dodoSdkQuit(Runnable run) {
		unhandled("dodoSdkQuit");
	}

	public void doonResume() {
		unhandled("doonResume");
	}

	public void doonPause() {
		unhandled("doonPause");
	}

	public void doonStart() {
		unhandled("doonStart");
	}

	public void doonStop() {
		unhandled("doonStop");
	}

	public void doonRestart() {
		unhandled("doonRestart");
	}

	public void doonDestroy() {
		unhandled("doonDestroy");
	}

	public void doonNewIntent(Intent intent) {
		unhandled("doonNewIntent");
	}

	public void doonBackPressed() {
		unhandled("doonBackPressed");
	}

	public void doonActivityResult(int requestCode, int resultCode, Intent data) {
		unhandled("doonActivityResult");
	}

	public void doOnWebus(Map<String, Object> params) {
		unhandled("doOnWebus");
	}

	public void doOnCreateRole(Map<String, Object> params) {
		unhandled("doOnCreateRole");
	}

	public void doOnLevelUp(Map<String, Object> params) {
		unhandled("doOnLevelUp");
	}

	public void doOnEnterServer(Map<String, Object> params) {
		unhandled("doOnEnterServer");
	}

	public void CanSelectServer(Map<String, Object> params) {
		unhandled("CanSelectServer");
	}

	public void CheckoutSelect() {
		unhandled("CheckoutSelect");
	}

	public void CommOpenRealView() {
		unhandled("CommOpenRealView");
	}
}
