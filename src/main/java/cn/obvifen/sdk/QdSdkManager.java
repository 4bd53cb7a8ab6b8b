package cn.obvifen.sdk;

import android.app.Activity;
import android.util.Log;

import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.login.view.RealViewMust;

import com.webus.sdk.WebusSDK;
import com.webus.sdk.WebusSDKCallback;

/**
 * Entry of the login SDK: started once with the game's app id and key, it opens the login window
 * and keeps the account that signed in.
 */
public class QdSdkManager {
	private static final String TAG = "QdSdkManager";
	private static QdSdkManager instance;

	/** Customer service; its chat page is reachable from the real-name screen. */
	public WebusSDK serviceSDK;

	private String appId;
	private String appKey;
	private QdLoginCallback loginCallback;
	private QdLoginResult account;

	public static synchronized QdSdkManager getInstance() {
		if (instance == null) {
			instance = new QdSdkManager();
		}
		return instance;
	}

	/** Starts the SDK for the game; customer service is reached under the same app id and key. */
	public void init(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
		serviceSDK = new WebusSDK(appId, appKey, "", "", new WebusSDKCallback(), activity);
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	/**
	 * Opens the login window with a login view; switchAccount titles it for changing account.
	 * The login goes to callback.
	 */
	public void openLogin(final Activity activity, final boolean switchAccount, QdLoginCallback callback) {
		loginCallback = callback;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginViewDialog dialog = new LoginViewDialog(activity);
				LoginView view = new LoginView(activity, dialog);
				if (switchAccount) {
					view.setTitle("切换账号");
				}
				dialog.pushViewToStack(view);
				dialog.show();
			}
		});
	}

	/** Opens the login window with the mandatory real-name view; a login from it goes to callback. */
	public void openRealView(final Activity activity, QdLoginCallback callback) {
		loginCallback = callback;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginViewDialog dialog = new LoginViewDialog(activity);
				dialog.pushViewToStack(new RealViewMust(activity, dialog, true));
				dialog.show();
			}
		});
	}

	public void onLoginSuccess(QdLoginResult result) {
		account = result;
		Log.i(TAG, "login " + result.getUserName());
		if (loginCallback != null) {
			loginCallback.callback(QdLoginCallback.CODE_LOGIN, "登录成功", result);
		}
	}

	/** The account signed in, or null. */
	public QdLoginResult getAccount() {
		return account;
	}

	public void logout() {
		account = null;
	}
}
