/*
 * Reads account and password from the login layout, builds signed login parameters, posts them off
 * the UI thread and handles the reply on it. A success builds a QdLoginResult, hands it to
 * QdSdkManager through LoginViewDialog and closes the window. If the server marks the account as
 * not real-named, the account is kept in ObvifenBaseInfo instead and the real-name screen is
 * pushed onto the same window.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account and password login. An account without a real-name record goes on to RealViewMust.
 */
public class LoginView extends BaseView {
	private final Context mContext;
	private final Activity ownerActivity;
	private final IActivityManager activityMgr;
	private final EditText accountEd;
	private final EditText passwordEd;

	public LoginView(Activity activity, IActivityManager activityMgr) {
		super(activity, ResUtil.getLayoutId(activity, "obvifen_login_view"));
		this.mContext = activity;
		this.ownerActivity = activity;
		this.activityMgr = activityMgr;
		accountEd = findViewById(ResUtil.getId(mContext, "obvifen_login_account"));
		passwordEd = findViewById(ResUtil.getId(mContext, "obvifen_login_password"));
		findViewById(ResUtil.getId(mContext, "obvifen_login_btn")).setOnClickListener(this);
	}

	public void setTitle(String title) {
		((TextView) findViewById(ResUtil.getId(mContext, "obvifen_login_title"))).setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getId(mContext, "obvifen_login_btn")) {
			startLogin();
		}
	}

	private void startLogin() {
		final String username = accountEd.getText().toString().trim();
		final String password = passwordEd.getText().toString().trim();
		// Both fields are trimmed first, so input of only spaces counts as empty.
		if (username.equals("") || password.equals("")) {
			Toast.makeText(mContext, "请输入账号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetworkImpl.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
			return;
		}
		// Username and type are known to be non-empty here, so null can only mean the SDK was not
		// started with an app id and key.
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(mContext, username, password, "login");
		if (params == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}
		new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}

			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();
				onLoginReply(username, password, rst);
			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}
		}.execute();
		// Shown after execute but still in time: startLogin runs on the UI thread and the reply
		// handler is posted there, so the handler runs only after this click returns and the
		// dialog is up.
		activityMgr.showWaitingDialog();
	}

	private void onLoginReply(String username, String password, String rst) {
		// HttpReq gives null when the request fails; that case and an empty body are both shown as
		// a network error.
		if (rst == null || rst.equals("")) {
			Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(rst);
			int code = json.getInt("code");
			String msg = json.getString("message");
			// Any nonzero code is a refusal; its msg_cn text is shown and nothing is stored.
			if (code != 0) {
				Toast.makeText(mContext, json.getString("msg_cn"), Toast.LENGTH_SHORT).show();
				return;
			}
			CommMessage.GetSelectsign(mContext, ownerActivity);
			// Only an accepted login reaches this point, so the account kept here is one the
			// server took.
			ObvifenBaseInfo.getInstance().setYuanAccount(username, password);
			// The message field holds a JSON object encoded as a string, so it is parsed a second
			// time.
			JSONObject msgjson = new JSONObject(msg);
			CommMessage.SetApuId(msgjson.optString("auid"));
			// A missing is_real reads as 0, which also leads to real-name.
			if (msgjson.optInt("is_real") == 0) {
				// No real-name record: the account waits in the map until real-name is done.
				Log.i("LoginView", "real-name needed for " + username);
				ObvifenBaseInfo.getInstance().SetLoginAuMess(username, password);
				CommMessage.setRealType("login");
				CommMessage.SetHaverReal(true);
				activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
				return;
			}
			// For this login path, state is fixed at "0" and needBindFlag is left empty.
			QdLoginResult loginResult = new QdLoginResult(msgjson.optString("uid"), username,
					msgjson.optString("ticket"), msgjson.optString("time"), "0", "");
			loginResult.setVisitor(msgjson.optInt("is_visitor") == 1);
			loginResult.setAlterTip(msgjson.optInt("alter_tip"));
			loginResult.setTipInfo(msgjson.optString("tip_info"));
			LoginViewDialog.staticnotifyLoginSuccess(loginResult, mContext);
			// The window closes only after the account has been handed on; an exception in any
			// step above leaves it open.
			activityMgr.finishDialogOrActivity();
		} catch (JSONException e) {
			// A malformed reply is only logged; the form stays on screen for another try.
			Log.e("LoginView", "bad login reply: " + rst);
		}
	}
}
