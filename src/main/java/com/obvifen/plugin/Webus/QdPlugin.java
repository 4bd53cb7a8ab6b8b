/*
 * Wraps WebusSDK as a plugin that opens service pages and returns status results to the host.
 * onCreate saves the game parameters in static fields and builds the SDK with a callback. Each
 * successful result is tagged with callback_type and passed to the host binder with code 1200. The
 * last successful service-status bundle is cached so preLogin can resend it. onWebus sends host
 * requests to page calls, status checks or a parameter echo, based on the webusAction string. All
 * calls after onCreate depend on the static webusSDK and mBinder it sets.
 */
package com.obvifen.plugin.Webus;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.IPlugin;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.webus.sdk.WebusSDK;
import com.webus.sdk.WebusSDKCallback;

import java.util.Map;

public class QdPlugin extends IPlugin {
    public static String TAG = QdPlugin.class.getName();
    private static Activity mContext = null;
    private static BinderLayer mBinder = null;
    private static WebusSDK webusSDK = null;
    /**
     * Last checkWebusStatusResult bundle with code 1; it stays null until a check succeeds, and
     * later successes replace it.
     */
    private static Bundle checkWebusStatusResultBundle = null;
    private static String gameId;
    private static String gameKey;
    private static String platformId;
    private static String ditchId;
    @Override
    public String getVersion() {
        return "V4.0.0";
    }

    @Override
    public String getName() {
        return "Webus";
    }

    @Override
    public String getDescription() {
        return "Obvifen Web User Service Module " + getVersion();
    }



    @Override
    public int getType() {
        return 32;
    }

    /**
     * The params map must supply gameId, gameKey, platformId and ditchId; missing keys are passed
     * to WebusSDK as null.
     */
    @Override
    public void onCreate(Activity context, BinderLayer binder, Map<String, String> params) {
        ObvifenLoggerHelper.info(TAG, "call onCreate with params:" + params);
        mContext = context;
        mBinder = binder;
        gameId = params.get("gameId");
        gameKey = params.get("gameKey");
        platformId = params.get("platformId");
        ditchId = params.get("ditchId");
        webusSDK = new WebusSDK(gameId, gameKey, platformId, ditchId, new WebusSDKCallback(){
            @Override
            public void checkWebusStatusResult(Bundle bundle) {
                super.checkWebusStatusResult(bundle);
                // getInt returns 0 when "code" is absent, so a bundle without a code takes the
                // error branch.
                int code = bundle.getInt("code");
                if (code == 1) {
                    bundle.putString("callback_type", "checkWebusStatusResult");
                    // Cached before forwarding, so a later preLogin can resend the same bundle.
                    QdPlugin.checkWebusStatusResultBundle = bundle;
                    QdPlugin.mBinder.callback.commonCallFunc(1200,0,"",bundle);
                } else {
                    Log.e(QdPlugin.TAG, "error,checkWebusStatusResult code is 0");
                    // Uses the activity passed to onCreate and captured by this anonymous
                    // callback.
                    Toast.makeText(context, "客服插件错误,checkWebusStatusResult code is 0", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void checkSvipStatusResult(Bundle bundle) {
                super.checkSvipStatusResult(bundle);
                int code = bundle.getInt("code");
                if (code == 1) {
                    bundle.putString("callback_type", "checkSvipStatusResult");
                    QdPlugin.mBinder.callback.commonCallFunc(1200,0,"",bundle);
                } else {
                    Log.e(QdPlugin.TAG, "error,checkSvipStatusResult code is 0");
                    Toast.makeText(context, "客服插件错误,checkSvipStatusResult code is 0", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void checkMessageAmountResult(Bundle bundle) {
                super.checkMessageAmountResult(bundle);
                int code = bundle.getInt("code");
                if (code == 1) {
                    bundle.putString("callback_type", "checkMessageAmountResult");
                    QdPlugin.mBinder.callback.commonCallFunc(1200,0,"",bundle);
                } else {
                    Log.e(QdPlugin.TAG, "error,checkMessageAmountResult code is 0");
                    Toast.makeText(context, "客服插件错误,checkMessageAmountResult code is 0", Toast.LENGTH_LONG).show();
                }
            }
        }, mContext);
    }

    /**
     * Resends the cached service status on each preLogin; if no check has succeeded yet, nothing
     * is sent.
     */
    @Override
    public void preLogin() {
        super.preLogin();
        ObvifenLoggerHelper.info(TAG, "call preLogin");
        if(QdPlugin.checkWebusStatusResultBundle != null) {
            ObvifenLoggerHelper.info(TAG, "preLogin callback checkWebusStatusResultBundle:" + QdPlugin.checkWebusStatusResultBundle);
            mBinder.callback.commonCallFunc(1200,0,"",QdPlugin.checkWebusStatusResultBundle);
        }
    }

    /**
     * String.valueOf turns a missing key into the text "null", so WebusSDK then gets "null"
     * strings rather than null values.
     */
    @Override
    public void onEnterServer(Map<String, Object> params) {
        ObvifenLoggerHelper.info(TAG, "call onEnterServer with params:" + params.toString());
        String serverId = String.valueOf(params.get("sid"));
        String roleId = String.valueOf(params.get("rid"));
        String uid = String.valueOf(params.get("platformUserId"));
        String roleLevel = String.valueOf(params.get("roleLevel"));
        String roleName = String.valueOf(params.get("roleName"));
        String vipLevel = String.valueOf(params.get("vip"));
        webusSDK.onEnterServer(uid, roleId, roleName, roleLevel, serverId, vipLevel, "1");
    }

    /**
     * Copies each entry as a string extra under the same key; a null value is stored as a null
     * string.
     */
    public static Bundle mapToBundle(Map<String,String> map){
        Bundle bundle = new Bundle();
        for (String key:map.keySet()) {
            bundle.putString(key, map.get(key));
        }
        return bundle;
    }

    @Override
    public void onCreateRole(Map<String, Object> params) {
        super.onCreateRole(params);
    }

    @Override
    public void onLevelUp(Map<String, Object> params) {
        super.onLevelUp(params);
    }

    /**
     * A missing webusAction becomes "null" and, like any unknown action, falls through every
     * branch without a callback.
     */
    @Override
    public void onWebus(Map<String, Object> params) {
        ObvifenLoggerHelper.info(TAG, "call onWebus with params:" + params.toString());
        String action = String.valueOf(params.get("webusAction"));
        if (action.equals("showQuesPage")) {
            showQuesPage(params);
        } else if (action.equals("showSVIPPage")) {
            showSVIPPage(params);
        } else if (action.equals("showChatView")) {
            showChatView(params);
        } else if (action.equals("showChatPage")) {
            showChatPage(params);
        } else if (action.equals("checkWebusStatus")) {
            webusSDK.checkWebusStatus();
        } else if (action.equals("checkSvipStatus")) {
            webusSDK.checkSvipStatus();
        } else if (action.equals("checkMessageAmount")) {
            webusSDK.checkMessageAmount();
        } else if (action.equals("getWebusParam")) {
            // Returns the four values stored by onCreate in a nested "data" bundle with code 1,
            // through the same 1200 channel as the SDK results.
            Bundle bundle = new Bundle();
            bundle.putInt("code", 1);
            bundle.putString("msg", "success");
            Bundle data = new Bundle();
            data.putString("gameId", gameId);
            data.putString("gameKey", gameKey);
            data.putString("platformId", platformId);
            data.putString("ditchId", ditchId);
            bundle.putBundle("data", data);
            bundle.putString("callback_type", "getWebusParamResult");
            mBinder.callback.commonCallFunc(1200,0,"",bundle);
        }
    }

    private void showChatPage(Map<String, Object> params) {
        ObvifenLoggerHelper.info(TAG, "showChatPage");
        webusSDK.callChatPage();
    }

    private void showQuesPage(Map<String, Object> params) {
        ObvifenLoggerHelper.info(TAG, "showQuesPage");
        String vipLevel = String.valueOf(params.get("vip"));
        String roleName = String.valueOf(params.get("username"));
        String roleLevel = String.valueOf(params.get("userlevel"));
        webusSDK.callQuesPage(roleName, roleLevel, vipLevel);
    }

    private void showSVIPPage(Map<String, Object> params) {
        ObvifenLoggerHelper.info(TAG, "showSVIPPage");
        String vipLevel = String.valueOf(params.get("vip"));
        String roleName = String.valueOf(params.get("username"));
        String roleLevel = String.valueOf(params.get("userlevel"));
        webusSDK.callSVIPPage(roleName, roleLevel, vipLevel);
    }

    /**
     * Only a viewFlag of "0", ignoring surrounding spaces, passes false; any other value,
     * including a missing key that becomes "null", passes true.
     */
    private void showChatView(Map<String, Object> params) {
        ObvifenLoggerHelper.info(TAG, "showChatView");
        String showViewFlag = String.valueOf(params.get("viewFlag"));
        if (showViewFlag != null && showViewFlag.trim().equals("0")) {
            webusSDK.callIMQQService(false);
        } else {
            webusSDK.callIMQQService(true);
        }
    }

    /**
     * Destroy and logout both end the SDK session with onLogout.
     */
    @Override
    public void onDestroy() {
        ObvifenLoggerHelper.info(TAG,"Webus module call on destory");
        webusSDK.onLogout();
    }

    @Override
    public void logout() {
        ObvifenLoggerHelper.info(TAG,"Webus module call on logout");
        webusSDK.onLogout();
    }
}
