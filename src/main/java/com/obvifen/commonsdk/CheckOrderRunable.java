package com.obvifen.commonsdk;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.util.HttpRequestUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the common server for an order's status, a bounded number of times. Once the server says
 * paid, the order (params with the paid money) goes to the plugins' checkOrderStatus. Nothing is
 * sent back to checkCallback: it is BinderLayer's proxy, and a type 117 there would start another
 * check.
 */
public class CheckOrderRunable implements Runnable {
	private static final String TAG = CheckOrderRunable.class.getName();
	private static final int TRIES = 5;
	private static final long INTERVAL_MS = 3000;

	private Map<String, Object> params;
	private HttpRequestUtil http = new HttpRequestUtil();

	public CheckOrderRunable(Map<String, Object> params, ComSDKAbstract platformSdk, ICommonCallback checkCallback) {
		this.params = params;
	}

	@Override
	public void run() {
		for (int i = 0; i < TRIES; i++) {
			if (i > 0) {
				try {
					Thread.sleep(INTERVAL_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
			try {
				JSONObject data = new JSONObject(params);
				data.put("commonGameID", ComSDKAbstract.AppId);
				String answer = http.httpPostWithRetry(QdConfig.CheckPayResUrl, QdConfig.CheckPayResUrl_backup,
						"data=" + data.toString());
				JSONObject json = new JSONObject(answer);
				JSONObject order = json.optJSONObject("data");
				if ("0".equals(json.get("code").toString()) && order != null
						&& "paid".equals(order.optString("status"))) {
					params.put("money", order.optString("money"));
					QdLogger.i(TAG, "order paid: " + params);
					QdPluginsManager.getInstance().checkOrderStatus(params);
					return;
				}
				QdLogger.i(TAG, "order not paid yet: " + answer);
			} catch (Exception e) {
				QdLogger.e(TAG, "order check failed: " + e);
			}
		}
		QdLogger.i(TAG, "order still unpaid after " + TRIES + " checks: " + params.get("comsdkOrder"));
	}
}
