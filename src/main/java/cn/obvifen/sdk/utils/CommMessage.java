package cn.obvifen.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Flags and values the login SDK's screens share for the life of the process.
 */
public class CommMessage {
	/** A real-name screen has been made. */
	public static boolean sBindAndReal = false;
	/** A real-name screen is on the window. */
	public static boolean sifReturnLoginView = false;
	/** The one-key login's account name, preferred by the mandatory form's login. */
	public static String sOnekeyUs = null;
	/** Turned off when the player backs out of real-name. */
	public static boolean canAutoLogin = true;
	/** The last login reply (see GetSelectsign). */
	public static volatile String sLoginReply = null;

	private static boolean haverReal = false;
	private static boolean openReal = false;
	private static String cmCert = "";
	private static String apuId = "";
	private static String realType = "login";

	/** Real-name is still owed for the account that tried to sign in. */
	public static void SetHaverReal(boolean value) {
		haverReal = value;
	}

	/** The last login came from the mandatory real-name form. */
	public static void SetOpenReal(boolean value) {
		openReal = value;
	}

	/** The anti-addiction mark from the last real-name commit. */
	public static void setCmCert(String value) {
		cmCert = value;
	}

	public static String getCmCert() {
		return cmCert;
	}

	public static void SetApuId(String value) {
		apuId = value;
	}

	/** "login" or "register": which account flow the real-name screen serves. */
	public static void setRealType(String value) {
		realType = value;
	}

	public static String getRealType() {
		return realType;
	}

	/** True when the last login reply asks the player to pick one of several accounts. */
	public static boolean GetSelectsign(Context context, Activity activity) {
		try {
			JSONObject msg = new JSONObject(new JSONObject(sLoginReply).getString("message"));
			boolean select = msg.optInt("select_sign") == 1;
			Log.i("CommMessage", "select sign " + select);
			return select;
		} catch (Exception e) {
			return false;
		}
	}
}
