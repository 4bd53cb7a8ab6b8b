package cn.obvifen.sdk.common.utils;

import android.util.Log;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The login server's switches for this game.
 */
public class LoginSwitchManage {
	private static LoginSwitchManage instance;

	/** Real-name is mandatory: leaving the real-name screen closes the game. */
	public boolean result_must_ccreal = false;

	public static synchronized LoginSwitchManage getInstance() {
		if (instance == null) {
			instance = new LoginSwitchManage();
		}
		return instance;
	}

	/**
	 * Asks the login server for the switches, on the calling thread. A failed request leaves them
	 * as they were.
	 */
	public void load() {
		Map<String, String> params = ObvifenBaseInfo.getInstance().signed(new HashMap<String, String>());
		String rst = params == null ? null : HttpReq.doSwitchRequest(params);
		try {
			JSONObject json = new JSONObject(rst);
			if (json.getInt("code") == 0) {
				result_must_ccreal = json.getJSONObject("data").optInt("must_real") == 1;
			}
		} catch (Exception e) {
			Log.e("LoginSwitchManage", "switches not read: " + rst);
		}
	}
}
