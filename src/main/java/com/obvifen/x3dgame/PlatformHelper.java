/*
 * Static entry points that turn each game action (login, pay, user info, quit, activity lifecycle
 * events) into one numbered request to the shared BinderLayer, with params building the key/value
 * map and call sending it. call fetches the BinderLayer that PlatformInterfaceDelegation.Init
 * stores, so Init must run first; before then each request is logged and dropped, and the returned
 * array stays all null. In sendSDKStatistic the caller picks the request type as decimal text and
 * supplies the params as JSON, which toMap turns into the map. The channel id and the exit-flow
 * flag are read from QdPlatInfo, not sent through the binder.
 */
package com.obvifen.x3dgame;

import android.content.Intent;
import android.util.Log;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.QdPlatInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The activity's bridge to the common SDK: each request goes to the one BinderLayer that
 * PlatformInterfaceDelegation.Init made, as doCallFunc(type, ret, params, run).
 */
public class PlatformHelper {
    private static final String TAG = "PlatformHelper";

    /** Sends one request; dropped with a log line before Init. Returns ret (ret[1] is the value). */
    static String[] call(int type, Map<String, Object> params, Runnable run) {
        // doCallFunc may fill the two slots and callers read ret[1]; when no binder exists, both
        // slots stay null, so the DoCallFunc platform function answers null.
        String[] ret = new String[2];
        BinderLayer binder = PlatformInterfaceDelegation.getBinder();
        if (binder == null) {
            Log.e(TAG, "no BinderLayer yet, request dropped: " + type);
            return ret;
        }
        binder.doCallFunc(type, ret, params, run);
        return ret;
    }

    /** The JSON object's entries as org.json gives them (numbers as Integer/Long/Double). */
    static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // JSONObject.NULL becomes Java null, so the binder sees a JSON null as a plain null
            // value and not the sentinel object; nested objects and arrays stay org.json objects.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    /**
     * Reads a flat key, value, key, value list: keys must be Strings at even positions and the
     * length must be even, or the cast or the index throws. A repeated key keeps its last value,
     * e.g. params("loginType", 2) gives {loginType=2}.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static void openLogin() {
        call(18, null, null);
    }

    public static void openYYBLogin(int loginType) {
        call(4, params("loginType", loginType), null);
    }

    public static void logout(String extraData) {
        // The extraData argument travels under the key "username".
        call(10, params("username", extraData), null);
    }

    /** eventId is the request type as text; param is a JSON object (empty when blank or bad). */
    public static void sendSDKStatistic(String eventId, String param) {
        int type;
        try {
            // trim accepts surrounding spaces, so " 7 " sends type 7; a null eventId throws
            // NullPointerException, which the RuntimeException catch also turns into a logged
            // return.
            type = Integer.parseInt(eventId.trim());
        } catch (RuntimeException e) {
            Log.e(TAG, "sendSDKStatistic: eventId is not a number: " + eventId);
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // A null or blank param sends an empty map, and malformed JSON also leaves the empty map
        // in place, so the request still goes out in both cases.
        if (param != null && param.trim().length() > 0) {
            try {
                map = toMap(new JSONObject(param));
            } catch (JSONException e) {
                Log.e(TAG, "sendSDKStatistic: param is not a JSON object: " + param);
            }
        }
        call(type, map, null);
    }

    public static void openUserPanel() {
        call(9, null, null);
    }

    public static void openPay(int amount, int channelType, int serviceType, int payChannel, int currency, int useYYB,
                               String out_trade_no, String productName, String productDesc, String bundleId,
                               float amount_multi_rate, String order_info, String extra, String tradeType,
                               String billingCycle, String expParam) {
        // Each argument goes in boxed under its own name, and "price" also carries amount as
        // decimal text, so amount 600 sends both amount=600 (Integer) and price="600".
        call(7, params("amount", amount, "channelType", channelType, "serviceType", serviceType,
                "payChannel", payChannel, "currency", currency, "useYYB", useYYB, "out_trade_no", out_trade_no,
                "productName", productName, "productDesc", productDesc, "bundleId", bundleId,
                "amount_multi_rate", amount_multi_rate, "order_info", order_info, "extra", extra,
                "tradeType", tradeType, "billingCycle", billingCycle, "expParam", expParam,
                "price", String.valueOf(amount)), null);
    }

    public static void setUserInfo(int roleId, int roleLevel, int vipLevel, String vipOverdTime, String roleName,
                                   String serverId, String balance, int vipLevelEffect, String extra) {
        call(8, params("roleId", roleId, "roleLevel", roleLevel, "vipLevel", vipLevel, "vipOverdTime", vipOverdTime,
                "roleName", roleName, "serverId", serverId, "balance", balance, "vipLevelEffect", vipLevelEffect,
                "extra", extra), null);
    }

    public static String getChannelId() {
        // Reads the plat info value under the key spelled ChanelID; no BinderLayer request is
        // involved.
        return QdPlatInfo.getInstance().getPlatInfoValue("ChanelID");
    }

    /** True when the plat info says the channel has its own exit flow (IsSdkExit=true). */
    public static boolean isSdkExit() {
        // Boolean.parseBoolean ignores case and gives false for null or any text other than
        // "true", so a missing entry means no SDK exit flow.
        return Boolean.parseBoolean(QdPlatInfo.getInstance().getPlatInfoValue("IsSdkExit"));
    }

    public static void doSdkQuit(Runnable run) {
        // run is handed to doCallFunc; when no BinderLayer exists yet, it is dropped with the
        // request and never runs.
        call(17, null, run);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Intent is put in the map as the object itself under "data", so the entry is null
        // when the result carried no Intent.
        call(1003, params("requestCode", requestCode, "resultCode", resultCode, "data", data), null);
    }

    public static void onResume() {
        call(1000, null, null);
    }

    public static void onPause() {
        call(1001, null, null);
    }

    public static void onStart() {
        call(1005, null, null);
    }

    public static void onStop() {
        call(1006, null, null);
    }

    public static void onRestart() {
        call(1007, null, null);
    }

    public static void onNewIntent(Intent intent) {
        call(1008, params("intent", intent), null);
    }

    public static void exit() {
        call(11, null, null);
    }
}
