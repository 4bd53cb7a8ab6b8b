package com.obvifen.platinfo.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.HttpReq;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.ComSDKAbstract;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.util.HttpRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The obvifen channel's platform, on the maker's login SDK (cn.obvifen.sdk) and cashier. Results
 * go to the binder's proxy callback; those that follow a request to a server are reported from the
 * platform's own thread, which has a looper, because BinderLayer's login validation does network
 * work on the thread that reports and may show dialogs there.
 */
public class ComSDKPlatform extends ComSDKAbstract {
	private static final String TAG = "ComSDKPlatform";

	/** The maker's cashier (billing service): answers whether an order has been paid. */
	public static String CashierUrl = "https://cashier.sdk.example/pay/order";

	/** Result type of a payment that the cashier does not report paid (1000 when paid). */
	public static final int PAY_NOT_PAID = 1001;

	private final Handler worker;
	/** The common server's reply to the last login validation. */
	private volatile JSONObject comUidReply;

	public ComSDKPlatform(Activity activity, BinderLayer binder) {
		super(activity, binder);
		HandlerThread thread = new HandlerThread("obvifen-platform");
		thread.setDaemon(true);
		thread.start();
		worker = new Handler(thread.getLooper());
	}

	private void report(int type, int status, String des, Bundle bundle) {
		mBinder.getProxyCallback().commonCallFunc(type, status, des, bundle);
	}

	/** Starts the login SDK, reads the login server's switches, then reports init success. */
	@Override
	public void doCannInit() {
		QdSdkManager.getInstance().init(mActivity, AppId, AppKey);
		worker.post(new Runnable() {
			@Override
			public void run() {
				LoginSwitchManage.getInstance().load();
				report(100, 0, "", null);
			}
		});
	}

	/** A login reported as the given type with the account's bundle. */
	private QdLoginCallback loginReport(final int type) {
		return new QdLoginCallback() {
			@Override
			public void callback(int code, String msg, QdLoginResult result) {
				if (code != CODE_LOGIN || result == null) {
					QdLogger.i(TAG, "login sdk result " + code + " " + msg);
					return;
				}
				final Bundle bundle = new Bundle();
				bundle.putString("uid", result.getUid());
				bundle.putString("plat_user_name", result.getUserName());
				bundle.putString("token", result.getToken());
				bundle.putString("time", result.getTime());
				bundle.putString("is_visitor", result.isVisitor() ? "1" : "0");
				worker.post(new Runnable() {
					@Override
					public void run() {
						report(type, 0, "", bundle);
					}
				});
			}
		};
	}

	private void openLogin() {
		QdSdkManager.getInstance().openLogin(mActivity, false, loginReport(115));
	}

	@Override
	public void dologin(Map<String, Object> params) {
		openLogin();
	}

	@Override
	public void doopenLogin(ICommonCallback callback) {
		openLogin();
	}

	@Override
	public void doopenLoginExtra(int type, ICommonCallback callback) {
		openLogin();
	}

	@Override
	public void doOpenCommonLogin(ICommonCallback callback) {
		openLogin();
	}

	/** Switch account: a login here is a change of user (1100). */
	@Override
	public void doopenUserPanel() {
		QdSdkManager.getInstance().openLogin(mActivity, true, loginReport(1100));
	}

	@Override
	public void dologout(String username, ICommonCallback callback) {
		QdSdkManager.getInstance().logout();
		report(120, 0, "", null);
	}

	@Override
	public int dogetLoginState(String username) {
		return QdSdkManager.getInstance().getAccount() != null ? 1 : 0;
	}

	/** A channel account that the common server sees for the first time is registered (116). */
	@Override
	public void doOnGetUid(JSONObject response) {
		comUidReply = response;
		JSONObject data = response.optJSONObject("data");
		if (data != null && "1".equals(data.optString("is_new"))) {
			Bundle bundle = new Bundle();
			bundle.putString("uid", data.optString("sdk_uid"));
			report(116, 0, "", bundle);
		}
	}

	@Override
	public String getUserType() {
		JSONObject data = comUidReply == null ? null : comUidReply.optJSONObject("data");
		return data == null ? "0" : data.optString("user_type", "0");
	}

	/** Asks the cashier about the order: 1000 when paid, PAY_NOT_PAID otherwise. */
	@Override
	public void doopenPay(Map<String, Object> params, ICommonCallback callback) {
		final Map<String, String> order = new HashMap<String, String>();
		order.put("order", String.valueOf(params.get("comsdkOrder")));
		order.put("price", String.valueOf(params.get("price")));
		order.put("product_name", String.valueOf(params.get("productName")));
		order.put("uid", String.valueOf(UID));
		worker.post(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("order", order.get("order"));
				bundle.putString("price", order.get("price"));
				String status = "";
				try {
					JSONObject json = new JSONObject(HttpRequestUtil.doRequest(CashierUrl, order));
					status = json.optString("status");
				} catch (Exception e) {
					QdLogger.e(TAG, "cashier: " + e);
				}
				if (status.equals("paid")) {
					report(1000, 0, "支付成功", bundle);
				} else {
					report(PAY_NOT_PAID, 1, "未支付", bundle);
				}
			}
		});
	}

	/** 4002: the account's anti-addiction state from the login server, as 5001. */
	@Override
	public void CheckoutSelect() {
		QdLoginResult account = QdSdkManager.getInstance().getAccount();
		Map<String, String> query = new HashMap<String, String>();
		query.put("uid", account == null ? "" : account.getUid());
		final Map<String, String> params = ObvifenBaseInfo.getInstance().signed(query);
		worker.post(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				try {
					JSONObject json = new JSONObject(HttpReq.doAntiRequest(params));
					JSONObject data = json.getJSONObject("data");
					bundle.putString("user_type", data.getString("user_type"));
					bundle.putString("gift_qualification", data.getString("gift_qualification"));
					bundle.putString("datatocp", BinderLayer.jsonLoginDataToCP);
					report(5001, 0, "", bundle);
				} catch (Exception e) {
					QdLogger.e(TAG, "anti-addiction query: " + e);
					report(5001, 1, "防沉迷查询失败", bundle);
				}
			}
		});
	}

	/**
	 * 4003: the mandatory real-name form, for the signed-in account if there is one; a login from
	 * it is reported as 115.
	 */
	@Override
	public void CommOpenRealView() {
		if (QdSdkManager.getInstance().getAccount() != null) {
			ObvifenBaseInfo info = ObvifenBaseInfo.getInstance();
			info.SetLoginAuMess(info.getYuanpfusername(), info.getYuanpassword());
		}
		QdSdkManager.getInstance().openRealView(mActivity, loginReport(115));
	}

	/** 4001: the game may select a server; its params come back as 2001. */
	@Override
	public void CanSelectServer(Map<String, Object> params) {
		Bundle bundle = new Bundle();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				bundle.putString(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		report(2001, 0, "", bundle);
	}

	/** The platform's quit confirm; its ok runs run. */
	@Override
	public void dodoSdkQuit(final Runnable run) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
						.setMessage("确定要退出游戏吗？")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (run != null) {
									run.run();
								}
							}
						})
						.setNegativeButton("取消", null)
						.show();
			}
		});
	}
}
