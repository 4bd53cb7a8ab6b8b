/*
 * Connects a game SDK plugin to the TeaAgent/EventUtils analytics library and posts its own event
 * reports over HTTP. onCreate must run first: it stores the activity and binder, reads the device
 * and channel identifiers, and initialises TeaAgent. It then sends a START_APP report. After that,
 * register, checkOrderStatus and the TeaAgent lifecycle hooks log their events, and each of these
 * reports goes through the shared report method. onPay does not report; it hands a payment bundle
 * back to the host through the binder. The stored sdkUid travels with every report sent after it
 * is set.
 */
package com.obvifen.plugin.TouTiao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.ComSDKAbstract;
import com.obvifen.commonsdk.IPlugin;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.HttpRequestUtil;
import com.obvifen.commonsdk.util.QdDeviceInfo;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QdPlugin extends IPlugin
{

    public static String TAG = QdPlugin.class.getName();
    /**
     * Static so that report and the lifecycle hooks reach the activity stored by onCreate; before
     * onCreate it is null, and any report would fail.
     */
    private static Activity mContext = null;


    private String testReportUrl = "https://test.sdk.example/api/log.php";
    /**
     * Endpoint that every report request is posted to.
     */
    private String reportUrl     = "https://user.sdk.example/api/log.php";
    private BinderLayer binder = null;

    private String imei;
    private String oaid;
    private String deviceid;
    private String ditchId;
    private String commonGameID;
    private String channel_id;
    /**
     * Starts empty, so reports sent before register or getSdkUid carry an empty uid.
     */
    private String sdkUid="";

    @Override
    public String getVersion()
    {
        return "V1.0";
    }

    @Override
    public String getName()
    {
        return "TouTiao";
    }

    @Override
    public int getType()
    {
        return 16;
    }

    @Override
    public String getDescription()
    {
        return "Obvifen toutiao " + getVersion();
    }

    /**
     * Flags the registration to EventUtils as a successful "mobile" sign-up and stores the uid
     * before reporting, so the REGISTER request already carries it.
     */
    @Override
    public void register(String uid)
    {
        super.register();
        ObvifenLoggerHelper.info(TAG,"pluginn register");

        EventUtils.setRegister("mobile", true);
        sdkUid = uid;
        ObvifenLoggerHelper.info(TAG,"pluginn register sdkUid: "+sdkUid);
        report("REGISTER",0);

    }

    @Override
    public void paySucc(Bundle mybundle)
    {
        super.paySucc(mybundle);
    }

    /**
     * money must be a whole-number string. For example, "30" gives priceInt 30, which is sent both
     * as a purchase event and as an EVENT_PAY report. "6.5" throws NumberFormatException out of
     * this method, and a missing money key does nothing.
     */
    @Override
    public void checkOrderStatus(Map<String, Object> params) {

        ObvifenLoggerHelper.info(TAG,"toutiaocheckOrderStatus");

        int priceInt = 0;
        Log.e("wutest","checkOrderStatus");

        String money = (String)params.get("money");
        ObvifenLoggerHelper.info(TAG, "begin plugin ObvifenLoggerHelper count: " + money);

        if(money!=null){
            priceInt = Integer.parseInt(money);
            EventUtils.setPurchase(null,null,null,1,null,  null,true,priceInt);
            ObvifenLoggerHelper.info(TAG,"priceInt="+ priceInt);
            ObvifenLoggerHelper.info(TAG,"priceInt1="+ priceInt);
            report("EVENT_PAY",priceInt);
        }

    }

    /**
     * The float price is truncated to an int, so "6.99" becomes 6 and is sent as money "6". The
     * bundle goes to the host callback with code 117, which needs the binder from onCreate.
     */
    @Override
    public void onPay(Map<String, Object> params)
    {
        ObvifenLoggerHelper.info(TAG, "KuaiShouonPay");
        super.onPay(params);

        int price = (int)Float.parseFloat((String)params.get("price"));
        String orderId = (String)params.get("comsdkOrder");
        String user = (String)params.get("platformUserId");

        Bundle mybundle = new Bundle();
        mybundle.putString("money",String.valueOf(price));
        mybundle.putString("order",orderId);
        mybundle.putString("user",user);
        mybundle.putString("dsp_type","toutiao");
        this.binder.callback.commonCallFunc(117, 0, "",mybundle);
    }

    /**
     * Reads data.sdk_uid; if either key is missing, getJSONObject or getString throws, the
     * JSONException is caught, and sdkUid keeps its old value.
     */
    @Override
    public void getSdkUid(JSONObject json) {
        Log.d("toutiao", "sdk json = " + json.toString());
        try {
            JSONObject data = json.getJSONObject("data");
            if(data!=null){
                this.sdkUid = data.getString("sdk_uid");
                ObvifenLoggerHelper.debug("toutiao", "getSdkUid,sdkUid=" + this.sdkUid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one report. It takes a small pay object for EVENT_PAY, or the stored custom header
     * otherwise, and merges it into a snapshot of all applog_stats preferences. It then posts the
     * result with the device identifiers synchronously on the calling thread.
     */
    private void report(String type, int priceInt){
        String data="";

        SharedPreferences sharedPrefs = mContext.getSharedPreferences("header_custom", Context.MODE_PRIVATE);
        // If nothing is stored, the default JSON string is used, so the parse below still
        // succeeds.
        String datainfo = sharedPrefs.getString("header_custom_info","{\"header_custom_info\":\"null\"}");
        JSONObject json = new JSONObject();
        ObvifenLoggerHelper.info(TAG,"priceInt2="+ priceInt);
        // For example, priceInt 30 gives {"total_currency_amount":30,"is_paid":true}.
        if("EVENT_PAY".equals(type)){
            try {
                json.put("total_currency_amount",priceInt);
                json.put("is_paid",true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
               // If parsing fails, the assignment is skipped and json stays the empty object
               // created above.
               json = new JSONObject(datainfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("cytoutiao","datainfo="+ datainfo);

        SharedPreferences statsPrefs = mContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        Map<String, ?> applog_stats = statsPrefs.getAll();
        // Every stored applog_stats entry becomes a top-level field, and the header object is
        // added under "heder_custom".
        JSONObject statsJson = new JSONObject(applog_stats);
        try {
           statsJson.put("heder_custom",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Every failure, including network errors from doRequest, is caught here, so a report
        // never throws to register, checkOrderStatus or onCreate.
        try {
            Map<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("ac", "market_report_sdk_log");
            hashMap.put("channel_id",channel_id);
            hashMap.put("device",imei);
            hashMap.put("android_id",deviceid);
            hashMap.put("oaid",oaid);
            hashMap.put("type",type);
            hashMap.put("data",statsJson.toString());
            hashMap.put("uid",sdkUid);
            ObvifenLoggerHelper.info(TAG,"pluginn report sdkUid: "+sdkUid);

            String returnString = HttpRequestUtil.doRequest(this.reportUrl, hashMap);
            ObvifenLoggerHelper.HttpLog(getName(), reportUrl, hashMap);
            ObvifenLoggerHelper.debug(getName(), "status:" + returnString);
            Log.e("wutest","type: " + type +" data: "+ data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Identifiers are read before the TeaAgent setup and before START_APP is reported, so that
     * first request already includes channel_id, imei and android_id.
     */
    @Override
    public void onCreate(Activity context, BinderLayer binder, Map<String, String> params) {
        ObvifenLoggerHelper.info(TAG,"toutiao module call on create1");
        mContext = context;
        this.binder = binder;

        imei = QdDeviceInfo.getInstance().getIMEI();
        oaid = "";
        deviceid = QdDeviceInfo.getInstance().getAndroidId();
        ditchId = QdPlatInfo.getInstance().getDitchId();
        commonGameID = ComSDKAbstract.AppId;
        channel_id = QdPlatInfo.getInstance().getPlatInfoValue("ChanelID");
        Log.d(TAG, "toutiao channel_id="+ channel_id);

        String appName = params.get("AppName");
        String channel = params.get("Channel");
        String  appId= params.get("AppId");
        Log.d(TAG, "appname"+ appName+",channel"+ channel+",appId"+appId);


        // AppId must be a numeric string; if it is missing or not a number, parseInt throws and
        // onCreate stops before the START_APP report.
        TeaAgent.init(TeaConfigBuilder.create(mContext)
                .setAppName(appName)
                .setChannel(channel)
                .setAid(Integer.parseInt(appId))
                .createTeaConfig());
        TeaAgent.setDebug(true);
        report("START_APP",0);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Forwards the lifecycle to TeaAgent with the activity stored in onCreate.
        TeaAgent.onResume(mContext);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        TeaAgent.onPause(mContext);
    }

}
