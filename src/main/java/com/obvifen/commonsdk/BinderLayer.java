/*
 * Connects a game to a platform SDK through numbered requests and results. The game calls
 * doCallFunc, which loads a ComSDKAbstract implementation by reflection on type 1 and then routes
 * each later type to it and to the plugin manager. The platform reports back through the proxy
 * `callback`, which does its own bookkeeping and then forwards the result to the game's
 * destCallback. A platform login (proxy type 115) goes through ChangeLogin and may be checked with
 * the common server in getUid before the game sees it. A payment (type 7) may first get an order
 * number from getCommonPayNo, and doOpenPay then picks platform or plugin payment. Many static
 * fields carry state between these steps, and the constructor must run initAll before any other
 * call, because it sets up the singletons, the URLs and the looper.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.log.ObvifenReportLogger;
import com.obvifen.commonsdk.tip.TipDialog;
import com.obvifen.commonsdk.util.HttpRequestUtil;
import com.obvifen.commonsdk.util.Md5;
import com.obvifen.commonsdk.util.QdCrashHandler;
import com.obvifen.commonsdk.util.QdDeviceInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * doCallFunc takes requests that report their results through `ret` or the proxy callback.
 * doReturnFunc answers a query directly by returning a string.
 */
public class BinderLayer implements IBinderCall, IReturnCall {
	private static String TAG = BinderLayer.class.getName();
	private String CommlogTag = "Commlog";
	/**
	 * Stays null until doCallFunc type 1 loads the platform class. While it is null, every other
	 * request type returns early.
	 */
	private ComSDKAbstract platformSdk = null;
	/**
	 * Created and started at the end of initAll. doCallFunc queues its performance posts on it, so
	 * it must exist before any request other than type 1 is made.
	 */
	private QdLooper looperQuene = null;
	/**
	 * The game's callback. It receives forwarded proxy results, the local 5001 answer for type
	 * 4002, and the type 6000 log bundles from DoGameLog.
	 */
	public ICommonCallback destCallback;
	public Activity mContext;
	/**
	 * isfirstlogin is set by request 2001 and consumed by the next 2101. isfirstchangeout is set
	 * by the first proxy 1100 and cleared by request 18.
	 */
	private boolean isfirstlogin,isfirstchangeout = false;
	/**
	 * Set when logout is reported to the game (proxy 120, or the first 1100) and cleared by
	 * ChangeLogin. While it is true, request type 10 returns without asking the platform to log
	 * out.
	 */
	private static boolean isLogoutSuccess = false;
	/**
	 * Written by getUid from data.comsdk_time. getCommonPayNo later copies it into the
	 * face-recognition map as c_time.
	 */
	private String commonTime;
	/**
	 * Holds the most recent proxy 1100 bundle. Request type 18 replays it through ChangeLogin as a
	 * type 115 login.
	 */
	private Bundle changekeepbundle = null;
	/**
	 * Every type 7 payment gets these entries merged into its params. A later AddPayExtra call
	 * with the same key replaces the earlier value.
	 */
	private Map<String, String> ExtraPayPatams = null;
	/**
	 * Copied into the login bundle in ChangeLogin after the standard fields, so an entry with a
	 * standard key name overrides that field.
	 */
	private Map<String, String> ExtraLoginPatams = null;
	/**
	 * Built from the check_face object of an order response, then handed to the platform and the
	 * face plugin, and emptied right after that.
	 */
	private Map<String, Object> mFaceRecognitionMap;
	/**
	 * Only stored and returned by the two activity-instance accessors; nothing else here reads it.
	 */
	private Bundle InstanceState = null;
	/**
	 * Filled from data.open_lost_rate when the server config reply has a non-zero code.
	 * reportCommonLostStatistics sends a report only when this value is 1.
	 */
	private int qdCommonLostStatisticsEnable = 0;

	private Handler checkHandle = new Handler();

	/**
	 * The order params that wait together with payCallback while a face check is pending.
	 */
	private Map<String, Object> payParams;
	/** The payment that a face check deferred in getCommonPayNo, run when the proxy receives 1400. */
	private Runnable payCallback;

	/**
	 * Name of the action being dispatched. It appears in the doCallFunc log and in the "method"
	 * field of the performance post.
	 */
	private String callFuncType = "";

	/**
	 * Written by getUid from data.comsdk_token. It goes into the face map as commonToken.
	 */
	private String commonToken = "";

	/**
	 * Non-null from the moment an order response contains check_face. It is reset to null only on
	 * the branch where the face plugin is present.
	 */
	private String faceString = null;

	/**
	 * Used after a validated login to send the phone number and the app list on background
	 * threads.
	 */
	private DeviceRequest deviceRequest = new DeviceRequest();
	/**
	 * "close" sends payment to the platform SDK. Any other value, taken from open_pview in the
	 * login response, lets the ObvifenPay plugin take payment when that plugin is installed.
	 */
	private static String open_pview = "close";
	/**
	 * Taken from data.web_type of the login response and also copied into the login bundle.
	 */
	private static String web_type = "";

	/**
	 * A log counter bumped on dispatches in both directions. It only numbers log lines.
	 */
	private static int MessageNum = 1;
	
	/**
	 * The login response's data object without msg, comsdk_time, sdk_uid and comsdk_token. It is
	 * sent to the game as "datatocp".
	 */
	public static String jsonLoginDataToCP;
	/**
	 * Set to "1" by the constructor and replaced by SetSdkVersion. It is sent as sdkcode_flag in
	 * login bundles and lost-statistics reports.
	 */
	private static String SdkCodeFlag = "";
	
	/**
	 * Ditch id copied in ChangeLogin. The validated login bundle carries it under the lowercase
	 * key "ditchid".
	 */
	private static String Sditchid = "0";
	
	/**
	 * When true, ChangeLogin passes the platform bundle to the game with no common-server step. It
	 * is read from plat info "NoCom" in the constructor and set to true by proxy type 110.
	 */
	private static boolean NoCom = false;
	
	/**
	 * Holds data.user_type from the last login response, when that value is non-blank.
	 */
	public static String isAnti = "1";
	/**
	 * The uid from the common server. doOpenPay fills an empty platformUserId with it, and it
	 * becomes platUserName in the face map.
	 */
	public static String uidS = "";
	
	/**
	 * Holds the reply code of the app-list "check" request.
	 */
	public static String isSendAppList = "1";
	/**
	 * When non-empty after a validated login, this number is sent on its own thread.
	 */
	public static String phoneNum = "";
	/**
	 * Holds data.anti_addiction. When it is "0", request type 4002 is answered locally instead of
	 * by the platform.
	 */
	private static String openreal = "";
	
	/**
	 * Posts to a main URL and a backup URL; see httpPostWithRetry.
	 */
	private HttpRequestUtil qdHttpRequest = new HttpRequestUtil();
	/**
	 * Holds data.gift_qualification from the last login response, when that value is non-blank.
	 */
	public static String isAntiGift = "";
	/**
	 * Holds data.board_type from the last login response, when that value is non-blank.
	 */
	public static String real_board = "1";
	/**
	 * Set by proxy type 100. It decides whether a repeated type 1 only replays 100, and which log
	 * line a request gets while the platform is missing.
	 */
	public static boolean isInitSuccess = false;
	
	/**
	 * Set by request type 4004. When a pay-limit reply (code 3) arrives, it chooses between
	 * sending type 4000 to the game and showing a toast.
	 */
	private static boolean openPayLimit = false;

	/**
	 * Keeps the activity and the game callback, then runs initAll before the extra-parameter maps
	 * are created. Any other method relies on this order.
	 */
	public BinderLayer(Activity mActivity, ICommonCallback destCallback) {
		this.mContext = mActivity;
		this.destCallback = destCallback;

		// initAll also reads mContext, for its toast and app id, which is why mContext is assigned
		// above first.
		initAll(mActivity);
		
		ExtraPayPatams = new HashMap<String, String>();
		ExtraLoginPatams = new HashMap<String, String>();
		SdkCodeFlag = "1";
		
		isfirstlogin = false;
		
		try{
			// Boolean.valueOf returns true only for "true", ignoring case; null or any other text
			// gives false. If the lookup throws, the static NoCom keeps whatever value it had.
			NoCom = Boolean.valueOf(QdPlatInfo.getInstance().getPlatInfoValue("NoCom"));
		}catch(Exception e){
			QdLogger.i(TAG, "Not setting params:'NoCom'");
		}
				
	}

	/**
	 * Handles a platform login: proxy type 115, or a replay by request 18. A null bundle is logged
	 * and dropped. In NoCom mode the bundle goes straight to the game. Otherwise common fields are
	 * added, and the uid is either accepted or checked with the server by getUid.
	 */
	private void ChangeLogin(final int type,final int status, final String des, final Bundle bundle) {
		
		if (bundle == null) {
			QdLogger.i(
					TAG,
					"Msg:null bundle,File:"+ Thread.currentThread().getStackTrace()[1].getFileName()
					+",Line:"+ Thread.currentThread().getStackTrace()[1].getLineNumber()
					);
			return;
		}
		// Cleared so that request type 10 (logout) is accepted again after this login.
		isLogoutSuccess = false;
		// Reported to the game as a type 6000 log bundle.
		DoGameLog("channellog", "channelSDK login success", bundle.toString());
		
		String ditchName = QdPlatInfo.getInstance().getDitchName();
		String ditchId = QdPlatInfo.getInstance().getDitchId();
		final String commonGameID = ComSDKAbstract.AppId;
		final String commonSdkVersion = CommonSdkFactory.getCommonSdkVersion();
		final String sdk = QdPlatInfo.getInstance().getSdkProviderName();
		final String sdkVersion = QdPlatInfo.getInstance().getSdkVersion();
		final String svnversion = CommonSdkFactory.getSvnVersion();
		StringBuilder sb = new StringBuilder();
		sb.append("ditchName:" + ditchName + "\n");
		sb.append("ditchId:" + ditchId + "\n");
	        // Kept in a static field so the getUid Runnable below can add it to the final bundle.
	        Sditchid = ditchId;
		sb.append("commonGameID:" + commonGameID + "\n");
		sb.append("commonSdkVersion:" + commonSdkVersion + "\n");
		sb.append("sdk:" + sdk + "\n");
		sb.append("sdkVersion:" + sdkVersion + "\n");
		sb.append("svn_version:" + svnversion + "\n");
		QdLogger.i(TAG,sb.toString());

		// The game is called before the uid is recorded. UID and loginSucc happen only when the
		// bundle carries a uid.
		if(NoCom){
			QdLogger.i(TAG,"Using Common");
			destCallback.commonCallFunc(type, status, des, bundle);
			
			if (bundle.getString("uid") != null) {
				ComSDKAbstract.UID = bundle.getString("uid").trim();
				QdPluginsManager.getInstance().loginSucc();
			}
		}else{
			
			QdLogger.i(TAG,"Using NoCom(Aboard)");
			bundle.putString("ditchName", ditchName);
			bundle.putString("ditchId", ditchId);
			bundle.putString("commonGameID", commonGameID);
			bundle.putString("commonSdkVersion", commonSdkVersion);
			bundle.putString("svn_version", svnversion);
			bundle.putString("sdk", sdk);
			bundle.putString("sdkVersion", sdkVersion);

			bundle.putString("sdkcode_flag", SdkCodeFlag);
			// The server's user_type, when present, replaces this "0" inside getUid.
			bundle.putString("user_type", "0");
					
			
			if (ExtraLoginPatams != null && bundle != null) {
				Set<String> set = ExtraLoginPatams.keySet();
				try {
					for (String key : set) {
						String value = ExtraLoginPatams.get(key);
						bundle.putString(key, value);
					}
				} catch (Exception e) {
					QdLogger.e(TAG, "set ExtraLoginPatams fail:\n"+ e.getMessage());
					e.printStackTrace();
					// A failure while copying the extras ends the login here, so the game receives
					// nothing.
					return;
				}
			}
			
			// Without forced validation, a non-blank uid from the platform is accepted as is. The
			// game gets this bundle, the uid is recorded and plugins notified; no request to the
			// common server is made here.
			boolean isForce = QdPlatInfo.getInstance().getForceValidateUserInfo();
			if (!isForce && bundle.getString("uid") != null
					&& !bundle.getString("uid").trim().equals("")) {
				destCallback.commonCallFunc(type, status, des, bundle);
				ComSDKAbstract.UID = bundle.getString("uid").trim();
				QdPluginsManager.getInstance().loginSucc();
				QdLogger.i(TAG,"Have uid , accepted without the CommonServer ");
			} else {
				QdLogger.i(TAG,"does not have uid , get uid from the CommonServer ");
				// getUid runs synchronously on this thread and waits on the network. The Runnable
				// later runs on the UI thread only if the server validation fully succeeds;
				// otherwise the game gets no login result from this path.
				getUid(mContext, bundle, new Runnable() {
					@Override
					public void run() {
						// The game receives a new bundle holding only the seven listed keys. Every
						// other key of the validated bundle is only logged through sb.
						Bundle loginResultBundle = new Bundle();
						StringBuilder sb = new StringBuilder();
						Set<String> keySet = bundle.keySet();
						for (String key : keySet) {
							Object value = bundle.get(key);
							sb.append(key + ":" + value.toString() + "\n");
							if(key.equals("uid") 
									|| key.equals("comsdk_token") 
									|| key.equals("comsdk_time")
									|| key.equals("sdk_uid")
									|| key.equals("anti_addiction")
									|| key.equals("plat_user_name")
									|| key.equals("board_type")){
								// With getForceSDKUID the two ids swap roles. For example, uid "A"
								// and sdk_uid "B" go out as comsdk_uid "A" and uid "B".
								if(QdPlatInfo.getInstance().getForceSDKUID()){
									if(key.equals("uid")){
										loginResultBundle.putString("comsdk_uid", value.toString());
										continue;
									}else if(key.equals("sdk_uid")){
										loginResultBundle.putString("uid", value.toString());
										continue;
									}
								}
								loginResultBundle.putString(key,value.toString());
							}
						}
						// The lowercase key "ditchid" here differs from "ditchId" in the request
						// bundle.
						if (loginResultBundle != null
								&& Sditchid != null) {
							loginResultBundle.putString("commonGameID", commonGameID);
							loginResultBundle.putString("ditchid", Sditchid);
							loginResultBundle.putString("commonSdkVersion", commonSdkVersion);
							
							loginResultBundle.putString("svn_version", svnversion);
							loginResultBundle.putString("sdk", sdk);
							loginResultBundle.putString("sdkVersion", sdkVersion);
						}
						QdLogger.i(TAG,"Do_Common_Login_Success final bundle is :\n"+ sb.toString());
						DoGameLog(CommlogTag,"commSDK login success", sb.toString());

						destCallback.commonCallFunc(type, status, des,loginResultBundle);
						// Read back from the outgoing bundle, so under getForceSDKUID the recorded
						// UID is the platform's sdk_uid.
						ComSDKAbstract.UID = loginResultBundle.getString("uid").trim();
						QdPluginsManager.getInstance().loginSucc();
						
						if(phoneNum != null && !phoneNum.equals("")){
							Log.i("testYY", "phoneNum"+phoneNum);
							// The reply code from the phone-number request is only logged.
							new Thread(new Runnable(){
								@Override
								public void run(){
									String ret = deviceRequest.doRequestSendPhoneNum(phoneNum);
									if(ret.equals("0")){
										QdLogger.e(TAG, "require send phoneNum ret code = "+ ret);
									}else{
										QdLogger.e(TAG, "require send phoneNum fail code = "+ ret);
									}
								}
							}).start();
						}						
						//check and get app list
						new Thread(new Runnable(){
							@Override
							public void run(){
								// The "check" reply is kept in isSendAppList. Only a reply of "0"
								// triggers the "push_data" request that sends the list.
								String checkresult = deviceRequest.doRequestSendAppList("check", mContext);
								isSendAppList = checkresult;
								Log.i("qqq", "checkresult= "+checkresult);
								if(checkresult.equals("0")){
									String ret = deviceRequest.doRequestSendAppList("push_data", mContext);
									if(ret.equals("0")){
										QdLogger.e(TAG, "send AppList success  ret = "+ ret);
									}else{
										QdLogger.e(TAG, "send AppList fail  ret = "+ ret);
									}
								}else{
									QdLogger.e(TAG, "require send AppList fail code = "+ checkresult);
								}
							}
						}).start();
					}
				});
			}
		}
	}
	
	/**
	 * Merges the entries into the map that each type 7 payment copies in. Null params is ignored,
	 * and a key given again replaces its value.
	 */
	public void AddPayExtra(Map<String, String> params)
	{
		if (ExtraPayPatams != null && params != null) {
			ExtraPayPatams.putAll(params);
			Log.e("AddPayExtra", "AddPayExtra is:"+params.toString());
		}
	}
	
	/**
	 * Merges the entries into the map that ChangeLogin copies into each login bundle. Null params
	 * is ignored.
	 */
	public void AddLoginSuccessExtra(Map<String, String> params)
	{
		if (ExtraLoginPatams != null && params != null) {
			ExtraLoginPatams.putAll(params);
			Log.e("AddPayExtra", "AddLoginSuccessExtra is:"+params.toString());
		}
	}
	
	/**
	 * Replaces the value sent as sdkcode_flag. A null version leaves it unchanged.
	 */
	public void SetSdkVersion(String version)
	{
		if (SdkCodeFlag != null && version != null) {
			SdkCodeFlag = version;
			Log.e("SetSdkVersion", "SetSdkVersion is:"+SdkCodeFlag);
		}
	}
	
	/**
	 * Opens a payment on one of two paths. Without NoCom and with getForceUseCommonPayNo, an order
	 * number is fetched first and the payment opens in the Runnable, which may wait for a face
	 * check. Otherwise it opens at once. Both paths call onPay on the plugins.
	 */
	private void doOpenPay(final Map<String, Object> params){
		ObvifenLoggerHelper.debug(TAG, "doOpenPay params = "+params+"NoCom = "+NoCom);
		if(!NoCom && QdPlatInfo.getInstance().getForceUseCommonPayNo()){
			// An empty platformUserId is filled with the server uid, which also becomes
			// platformUserName.
			if(params != null && uidS != null){
				String platformuserid = (String) params.get("platformUserId");
				if(platformuserid == null || platformuserid.equals("")){
					params.put("platformUserId", uidS);
					params.put("platformUserName", uidS);
				}
			}
			// getCommonPayNo blocks on the network here. The Runnable runs on the UI thread
			// immediately, or after proxy type 1400 when a face check is pending.
			this.getCommonPayNo(mContext, params, new Runnable() {
				@Override
				public void run() {
					
					boolean isExistPayPlugin = QdPluginsManager.getInstance().judgeExistPlugin("ObvifenPay");
					QdLogger.i(TAG,"update ObvifenPay plugin," + open_pview + "," + isExistPayPlugin);
					
					// Plugin payment needs both open_pview other than "close" and an installed
					// ObvifenPay plugin; otherwise the platform SDK takes the payment.
					if ("close".equals(open_pview) || !isExistPayPlugin) {
						if (platformSdk != null) {
							// `callback` is the proxy field, so platform pay results come back
							// through the proxy switch.
							platformSdk.doopenPay(params, callback);
						}
						QdLogger.i(TAG,"doOpenPay normalPay");
					} else {
						QdPluginsManager.getInstance().pay(params);
						QdLogger.i(TAG,"pay plugin");
					}
					// Plugins are notified on both payment routes.
					QdPluginsManager.getInstance().onPay(params);
				}
				
			});
			
		}else{
			QdLogger.i(TAG,"update ObvifenPay plugin");
			boolean isExistPayPlugin = QdPluginsManager.getInstance().judgeExistPlugin("ObvifenPay");
			if ("close".equals(open_pview) || !isExistPayPlugin) {
				if (platformSdk != null) {
					platformSdk.doopenPay(params, callback);
				}
				QdLogger.i(TAG,"doOpenPay normalPay");
			} else {
				QdPluginsManager.getInstance().pay(params);
				QdLogger.i(TAG,"pay plugin");
			}
			QdPluginsManager.getInstance().onPay(params);
		}
	}

	/**
	 * Sends one report on a new thread, and only when the server config set the flag to 1. The
	 * report holds ditch and SDK data, the "ac" value from params, the current uid, and device and
	 * package info.
	 */
	private void reportCommonLostStatistics(final Map<String, Object> params)
	{
		Log.d(TAG,"qdCommonLostStatisticsEnable = "+qdCommonLostStatisticsEnable);
		if(qdCommonLostStatisticsEnable != 1){
			return;
		}
		Thread reportThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				try{
					JSONObject jObject = new JSONObject();
					JSONObject jObjectDitchSdkData = new JSONObject();
					
					jObjectDitchSdkData.put("ditchName", QdPlatInfo.getInstance().getDitchName());
					jObjectDitchSdkData.put("ditchId", QdPlatInfo.getInstance().getDitchId());
					jObjectDitchSdkData.put("commonGameID", QdPlatInfo.getCommAppid(mContext));
					jObjectDitchSdkData.put("commonSdkVersion", CommonSdkFactory.getCommonSdkVersion());
					jObjectDitchSdkData.put("svn_version", CommonSdkFactory.getSvnVersion());
					jObjectDitchSdkData.put("sdk", QdPlatInfo.getInstance().getSdkProviderName());
					jObjectDitchSdkData.put("sdkVersion", QdPlatInfo.getInstance().getSdkVersion());
					jObjectDitchSdkData.put("sdkcode_flag", SdkCodeFlag);
					jObjectDitchSdkData.put("user_type", "0");
					jObjectDitchSdkData.put("ac", params.get("ac"));
					// When no uid is known yet, a fixed uid value is sent instead.
					String nowuid = (ComSDKAbstract.UID != null)?ComSDKAbstract.UID : "11111";
					jObjectDitchSdkData.put("uid", nowuid);

					Map<String, String> commonSdkInfo = QdPlatInfo.getInstance().getCommonSdkInfo();
					Map<String, String> deviceInfo = QdDeviceInfo.getInstance().getDeviceInfo();
					Map<String, String> packageInfo = QdPlatInfo.getInstance().getAppPackageInfo();

					jObject.put("ditchSdkData",jObjectDitchSdkData);
					jObject.put("qdCommonSdkInfo", new JSONObject(commonSdkInfo));
					jObject.put("qdDeviceInfo", new JSONObject(deviceInfo));
					jObject.put("qdpackageInfo", new JSONObject(packageInfo));
					
					ObvifenLoggerHelper.debug(TAG,"reportCommonLostStatistics before md5 str = data="+jObject.toString());
					
					// Both data and sign go into the query string of the main and backup URLs; the
					// post body is empty.
					String finalPost = "data="+ jObject.toString();
					// sign is md5 of the data string followed by the app key
					finalPost += "&sign=" + Md5.md5Digest("data=" + jObject.toString() + QdPlatInfo.getCommAppkey(mContext));
					QdLogger.i(
							TAG,
							String.format(
									"Send to ComServer URL:%s \nString:\n%s",
									QdConfig.CommonLostStatistisUrl, finalPost));
					String mainUrl = QdConfig.CommonLostStatistisUrl + "?" + finalPost;
					String backUrl = QdConfig.CommonLostStatistisUrl_backup + "?" + finalPost;
					
					String returnLine = qdHttpRequest.httpPostWithRetry(mainUrl, backUrl, "");
					QdLogger.i(TAG,"reportCommonLostStatistics Get Server response: \n" + returnLine);
				}catch(JSONException e){
					QdLogger.e(TAG, "reportCommonLostStatistics make jsonObject exception");
					e.printStackTrace();
					return;
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
			}
		});
		reportThread.start();
	}

	/**
	 * Checks the platform login with the common server and copies the returned fields into bundle,
	 * on the calling thread. Each missing field shows its own dialog, but parsing continues.
	 * callback is posted to the UI thread only when this response's uid, comsdk_time, comsdk_token
	 * and sdk_uid are all non-blank; those four are then stored in QdConfig.
	 */
	private void getUid(Context context, Bundle bundle, final Runnable callback) {
		// The fields are cleared too, so values left over from an earlier login cannot pass the
		// checks at the end.
		String uid = "";
		String sdkUid = "";
		String userType = "";
		commonTime = "";
		commonToken = "";
		
		
		DoGameLog(CommlogTag,"CommSDK login request", bundle.toString());
		String ditchId = QdPlatInfo.getInstance().getDitchId();
		// A missing ditch id is only logged; the request is still sent.
		if(ditchId == null || ditchId.trim().length() == 0){
			QdLogger.e(TAG, "Get CommonSdk DitchId Failed");
		}

		QdLogger.i(TAG,"Send bundle to Server , mainURL = "+ QdConfig.LoginEntranceUrl + " backupURL = "	+ QdConfig.LoginEntranceUrl_backup);

		JSONObject jObject = new JSONObject();
		JSONObject jObjectDitchSdkData = new JSONObject();
		Set<String> set = bundle.keySet();
		try {
			// Every bundle entry goes under ditchSdkData, including the common fields and login
			// extras that ChangeLogin added.
			for (String key : set) {
				Object value = bundle.get(key);
				jObjectDitchSdkData.put(key, value);
			}
			jObject.put("ditchSdkData", jObjectDitchSdkData);
		} catch (JSONException e) {
			QdLogger.e(TAG, "get uid parse bundle fail:\n" + e.getMessage());
			e.printStackTrace();
			return;
		}
		
		Map<String, String> commonSdkInfo = QdPlatInfo.getInstance().getCommonSdkInfo();
		Map<String, String> deviceInfo = QdDeviceInfo.getInstance().getDeviceInfo();
		Map<String, String> packageInfo = QdPlatInfo.getInstance().getAppPackageInfo();
		
		try {
			jObject.put("qdCommonSdkInfo", new JSONObject(commonSdkInfo));
			jObject.put("qdDeviceInfo", new JSONObject(deviceInfo));
			jObject.put("qdpackageInfo", new JSONObject(packageInfo));
		} catch (JSONException e) {
			QdLogger.e(TAG, "get uid make jsonObject exception");
			e.printStackTrace();
			return;
		}

		String returnLine ="";
		try {
			// 发送json数据
			String finalPost = "data=" + jObject.toString();
			QdLogger.i(TAG,String.format("Send to ComServer mainURL:%s backupURL:%s \nString:\n%s",QdConfig.LoginEntranceUrl,QdConfig.LoginEntranceUrl_backup,finalPost));
			// An IOException from this call lands in the network catch below, which shows a
			// network-error dialog.
			returnLine = qdHttpRequest.httpPostWithRetry(QdConfig.LoginEntranceUrl,QdConfig.LoginEntranceUrl_backup, finalPost);
			QdLogger.i(TAG, "Get Server response: \n" + returnLine);

			JSONObject responseObj = new JSONObject(returnLine);
			// JSONObject.get throws when "code" is missing, so that case reaches the JSON catch
			// below rather than this branch.
			if (responseObj == null || responseObj.get("code") == null) {
				QdLogger.e(TAG, "Validate fail!");
				String errmsg = "ComSdk用户校验失败,cCode 101";
				TipDialog.showMsg(mContext,"登录失败: 登录验证失败",errmsg);
				DoGameLog(CommlogTag,"commSDK login faile", errmsg);
				return;
			}

			// Any code other than "0" shows a dialog, logs a failure and returns, so the login
			// Runnable never runs.
			if (!responseObj.get("code").toString().equals("0")) {
				String err = null;
				try {
					err = responseObj.getString("msg");
				} catch (JSONException e) {
					QdLogger.e(TAG, "Validate fail With No Message!");
					e.printStackTrace();
				}
				if (err == null) {
					err = "";
				}
				QdLogger.e(TAG, "Valida fail! Reason is :\n"+ err);
				
				// code 2 shows the server-defined message dialog
				if(responseObj.get("code").toString().equals("2")){
					String msg_title = "";
					try {
						msg_title = responseObj.getString("msg_title");
					} catch (JSONException e) {
						QdLogger.e(TAG, "Validate fail With No Message!");
						e.printStackTrace();
					}
					// An empty msg_title selects the dialog without a title.
					if(msg_title.equals("")){
						TipDialog.showNoTitleMsg(mContext, err);
					}else{
						TipDialog.showMsgWithTitle(mContext, msg_title,
								err);
					}
				}else{
					String errmsg = "ComSdk用户校验失败，cCode 102 , sCode "
							+ responseObj.get("code").toString() + ",msg:" + err;
					TipDialog.showMsg(mContext, "登录失败: 登录验证失败",
							errmsg);	
				}
				DoGameLog(CommlogTag,"commSDK login faile", err);
				
				return;
			}
			
			try {
				// uid is read from the top level of the reply, not from data. If it is missing, a
				// dialog is shown but parsing continues, and the empty local uid stops the final
				// checks.
				uid = responseObj.get("uid").toString();
				if (uid != null && uid.trim().length() != 0) {
					uidS = uid;
					bundle.putString("uid", uid);
				}
			} catch (JSONException e) {
				QdLogger.e(TAG, "Valida fail! No UID!");
				String errmsg = "Comsdk获取uid失败，cCode 103";
				TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
				DoGameLog(CommlogTag,"commSDK login faile", errmsg);
			}
			
			// Walks the top-level keys. code and msg are skipped, data is matched in any case, and
			// any other key is ignored.
			Iterator<String> it = responseObj.keys();
			while (it.hasNext()) {
				String key = it.next();
				
				if (key.toLowerCase().equals("code")
						|| key.toLowerCase().equals("msg")) {
					continue;
				}
				if (key.toLowerCase().equals("data")) {

					JSONObject dataObj = responseObj.getJSONObject(key);
					if (dataObj == null) {
						QdLogger.e(TAG, "Lost data field");
						String errmsg = "ComSdkj获取data失败，cCode 108";
						TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
						DoGameLog(CommlogTag,"commSDK login faile", errmsg);
						continue;
					}

					try {
						// The token is trimmed before it is stored. If it is missing, a dialog is
						// shown and commonToken stays empty.
						commonToken = dataObj.get("comsdk_token").toString().trim();
						bundle.putString("comsdk_token", commonToken);
					} catch (JSONException e) {
						QdLogger.e(TAG, "Lost Commonsdk Token ");
						String errmsg = "ComSdk获取Token失败，cCode 109";
						TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
						DoGameLog(CommlogTag,"commSDK login faile", errmsg);
					}
					
					try {
						// Each of the next four optional fields is copied only when non-blank, so
						// its static keeps the previous value otherwise. A missing field still
						// shows a dialog.
						String anti_open = dataObj.get("anti_addiction").toString().trim();
						if(anti_open != null && anti_open.trim().length() != 0){
							bundle.putString("anti_addiction", anti_open);
							openreal = anti_open;
							Log.e("test", "openreal: "+openreal);
						}
					} catch (JSONException e) {
						QdLogger.e(TAG, "Valida fail! No anti_sing!");
						String errmsg = "取出anti_open取uid失败";
						TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
						DoGameLog(CommlogTag,"commSDK login faile", errmsg);
					}
					
					try {
						userType = dataObj.get("user_type").toString().trim();
						if(userType != null && userType.trim().length() != 0){
							bundle.putString("user_type", userType);
							isAnti = userType;
							Log.e("test", "user_type: "+userType);
						}
					} catch (JSONException e) {
						QdLogger.e(TAG, "Valida fail! No anti_sing!");
						String errmsg = "Comsdkuser_type取uid失败";
						TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
						DoGameLog(CommlogTag,"commSDK login faile", errmsg);
					}
				
					try {
						String board_type = dataObj.get("board_type").toString().trim();
						if(board_type != null && board_type.trim().length() != 0){
							bundle.putString("board_type", board_type);
							real_board = board_type;
							Log.e("test", "board_type: "+board_type);
						}
					} catch (JSONException e) {
						QdLogger.e(TAG, "Valida fail! No board_type!");
						String errmsg = "Comsdkuser_type取board_type失败";
						TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
						DoGameLog(CommlogTag,"commSDK login faile", errmsg);
					}
					
					try {
						String qualification = dataObj.get("gift_qualification").toString().trim();
						if(qualification != null && qualification.trim().length() != 0){
							bundle.putString("gift_qualification", qualification);
							isAntiGift = qualification;
							Log.e("test", "gift_qualification: "+isAntiGift);
						}
					} catch (JSONException e) {
						QdLogger.e(TAG, "Valida fail! No gift_qualification!");
						String errmsg = "取gift_qualification失败";
						TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
						DoGameLog(CommlogTag,"commSDK login faile", errmsg);
					}
					
					try {
						// If comsdk_time or sdk_uid is missing, it stays empty and the final
						// checks end the login.
						commonTime = dataObj.get("comsdk_time").toString().trim();
						bundle.putString("comsdk_time", commonTime);
					} catch (JSONException e) {
						QdLogger.e(TAG, "Lost Commonsdk Time ");
						String errmsg = "ComSdk获取Time失败，cCode 110";
						TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
						DoGameLog(CommlogTag,"commSDK login faile", errmsg);

					}

					try {
						sdkUid = dataObj.get("sdk_uid").toString().trim();
						bundle.putString("sdk_uid", sdkUid);
					} catch (JSONException e) {
						QdLogger.e(TAG, "Lost ditch SDK uid ");
						String errmsg = "ComSdk获取sdk_uid失败，cCode 111";
						TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
						DoGameLog(CommlogTag,"commSDK login faile", errmsg);
					}
					try {
						// A missing open_pview is logged without a dialog, and the static keeps
						// its earlier value, "close" at first.
						open_pview = dataObj.get("open_pview").toString()
								.trim();
						bundle.putString("open_pview", open_pview);
					} catch (JSONException e) {
						QdLogger.e(TAG, "Lost ditch open_pview ");
						String errmsg = "ComSdk获取open_pview失败，cCode 112";
						DoGameLog(CommlogTag, "commSDK login faile", errmsg);
					}
					try {
						// A missing web_type is logged without a dialog.
						web_type = dataObj.get("web_type").toString().trim();
						bundle.putString("web_type", web_type);
					} catch (JSONException e) {
						QdLogger.e(TAG, "Lost ditch web_type ");
						String errmsg = "ComSdk获取web_type失败，cCode 113";
						DoGameLog(CommlogTag, "commSDK login faile", errmsg);
					}
					String datatocpStr = dataObj.toString();
					// Rebuilt from its string form so the removals below leave dataObj untouched.
					// The game sees datatocp without the token, time and sdk_uid.
					JSONObject jsontocp = new JSONObject(datatocpStr);
					jsontocp.remove("msg");
					jsontocp.remove("comsdk_time");
					jsontocp.remove("sdk_uid");
					jsontocp.remove("comsdk_token");
					
					jsonLoginDataToCP = jsontocp.toString();
					bundle.putString("datatocp", jsonLoginDataToCP);
					
					// A dialog appears only when toast_notice is non-empty. toast_title is
					// optional and selects the dialog with a title.
					String toast_notice = "";
					String toast_title = "";
					
					try {
						toast_title = dataObj.get("toast_title").toString().trim();
					}catch (JSONException e) {
						QdLogger.e(TAG, "没有提示 toast_title");
					}catch (Exception e) {
						QdLogger.e(TAG, "没有提示 toast_title");
					}
					
					try {
						toast_notice = dataObj.get("toast_notice").toString().trim();
					} catch (JSONException e) {
						QdLogger.e(TAG, "没有提示 toast_notice");
					}catch (Exception e) {
						QdLogger.e(TAG, "没有提示 toast_notice");
					}
					if(!toast_notice.equals("")){
						if(toast_title.equals("")){
							TipDialog.showNoTitleMsg(mContext, toast_notice);
						}else{
							TipDialog.showMsgWithTitle(mContext, toast_title, toast_notice);

						}
					}
			
				}
			}
			// The raw reply reaches the platform and the plugins before the final checks, so an
			// incomplete reply is still passed on. This happens only when the platform was loaded.
			if (platformSdk != null) {
				platformSdk.doOnGetUid(responseObj);
				QdPluginsManager.getInstance().getSdkUid(responseObj);
			}
		} catch (JSONException e) {

			QdLogger.e(TAG,	"Exception, json encode or decode error! String is :\n "+ returnLine);
			String errmsg = "ComSdkjson解析异常，cCode 104";
			TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
			DoGameLog(CommlogTag,"commSDK login faile", errmsg);
			e.printStackTrace();

		} catch (IOException e) {
			QdLogger.e(TAG, "Exception,IO Excetion in network!");
			String errmsg = "ComSdk网络异常，cCode 105"+ e.toString();
			TipDialog.showMsg(mContext, "登录失败: 网络异常", errmsg);
			DoGameLog(CommlogTag,"commSDK login faile", errmsg);
			e.printStackTrace();

		} catch (Exception e) {
			QdLogger.e(TAG, "Exception, can not validate the user!");
			String errmsg = "ComSdk用户校验异常，cCode 107";
			TipDialog.showMsg(mContext, "登录失败: 登录验证失败", errmsg);
			DoGameLog(CommlogTag,"commSDK login faile", errmsg);
			e.printStackTrace();

		}
		
		// The checks run in order uid, time, token, sdk_uid. The first blank value ends the method
		// with only a log line.
		if (uid == null || uid.trim().length() == 0) {
			QdLogger.e(TAG, "Lost uid or uid is empty");
			return;
		}
		if (commonTime == null || commonTime.trim().length() == 0) {
			QdLogger.e(TAG, "Lost comsdk_time or comsdk_time is empty");
			return;
		}

		if (commonToken == null || commonToken.trim().length() == 0) {
			QdLogger.e(TAG,	"Lost comsdk_token or comsdk_token is empty");
			return;
		}

		if (sdkUid == null || sdkUid.trim().length() == 0) {
			QdLogger.e(TAG, "Lost sdk_uid or sdk_uid is empty");
			return;
		}

		QdLogger.i(TAG,	String.format("ComServer Validate Success, uid is %s , commonToken is %s , commonTime is %s , sdkUid is %s",	uid, commonToken, commonTime, sdkUid));
		// Stored in QdConfig before the callback is posted.
		QdConfig.set(QdConfig.Qd_ComSdk_UID, uid);
		QdConfig.set(QdConfig.Qd_ComSdk_Time, commonTime);
		QdConfig.set(QdConfig.Qd_ComSdk_Token, commonToken);
		QdConfig.set(QdConfig.Qd_Sdk_UID, sdkUid);
		((Activity) context).runOnUiThread(callback);
	}

	/**
	 * The proxy given to the platform SDK. Types that return inside the switch (115, 1400, 5001,
	 * 2001, and the first 1100) skip the tail. The other types fall through to the tail, which
	 * logs a name and forwards the call to destCallback unchanged.
	 */
	public ICommonCallback callback = new ICommonCallback() {
		@Override
		public void commonCallFunc(int type,int status, String des, final Bundle bundle) {
			String Messagesign = "";
			switch (type) {
			case 100:
				// Also reaches the game through the tail.
				isInitSuccess = true;
				break;
				
			case 110:
				// Marks NoCom so that later logins skip the common server. The bundle must carry a
				// uid, because it is trimmed without a null check.
				NoCom = true;
				ObvifenLoggerHelper.info(TAG,"BinderLayer proxycallback func Do_Login_Success is"+ MessageNum++);
				ComSDKAbstract.UID = bundle.getString("uid").trim();
				QdPluginsManager.getInstance().loginSucc();
				break;

			case 115:
				QdLogger.i(TAG,"BinderLayer proxycallback func Do_Common_Login_Success Number is"+ MessageNum++);
				// Does not reach the tail; ChangeLogin decides what the game receives.
				ChangeLogin(type, status, des, bundle);
				return;

			case 1000:
				// Plugins learn of the successful payment before the game does.
				QdPluginsManager.getInstance().paySucc(bundle);
				break;

			case 117:
				// Missing values become empty strings, and dsp_type defaults to "gdt". The order
				// check runs on a new thread with checkCallback, which is this same proxy. The
				// game also receives the 117 bundle through the tail.
				String price = bundle.getString("money");
				String orderNo = bundle.getString("order");
				String userId = bundle.getString("user");
				String dspType = bundle.getString("dsp_type");
				if(userId == null)
					userId = "";				
				if(orderNo == null)
					orderNo ="";				
				if(price == null)
					price ="";		
				if(dspType == null)
					dspType = "gdt";
				
				Map<String,Object> orderParams = new HashMap<String,Object>();
				orderParams.put("platformUserId", userId);
				orderParams.put("price", price);
				orderParams.put("comsdkOrder", orderNo);				
				orderParams.put("dsp_type", dspType);
				
				new Thread(new CheckOrderRunable(orderParams,
						platformSdk, checkCallback)).start();
				
				break;
				
			case 1100:
				// Only the first 1100 is reported to the game, as a type 120 logout. Later 1100
				// results pass through as 1100 until request 18 replays the kept bundle and clears
				// isfirstchangeout.
				changekeepbundle = bundle;
				if (!isfirstchangeout) {
					destCallback.commonCallFunc(120,status, des, bundle);
					isLogoutSuccess = true;
					isfirstchangeout = true;
					QdLogger.i(TAG,"BinderLayer proxycallback func Do_Change_User call to game Do_Logout_Success ");
					return;
					}
				break;
			
			case 116:
				// A null bundle or a missing uid registers the empty string.
				String uid = "";
				if (bundle != null) {
				    uid = bundle.getString("uid");
				}
				if (uid == null) {
				    uid = "";
				}
				QdPluginsManager.getInstance().register(uid);
				break;
                            // A face recognition success resumes, once, the payment deferred in
                            // getCommonPayNo, with its choice of pay plugin and its onPay notice.
                            case 1400:
				// Never forwarded to the game. A 1400 with no deferred payment does nothing beyond
				// the log line.
				QdLogger.i(TAG,"BinderLayer proxycallback func Do_Real_Face_Success Number is"+ MessageNum++);
				if (payCallback != null) {
					mContext.runOnUiThread(payCallback);
					payCallback = null;
				}
				return;
				
			case 5001:
				QdLogger.i(TAG,"BinderLayer proxycallback func Do_Retuen_Anti_Sign Number is"+ MessageNum++);
				// The game receives the anti-addiction result here; the early return keeps it from
				// being forwarded a second time by the tail.
				destCallback.commonCallFunc(type, status, des, bundle);
				return;				
				
			case 2001:
				QdLogger.i(TAG,"BinderLayer proxycallback func Do_Can_Select_Server Number is"+ MessageNum++);
				destCallback.commonCallFunc(type, status, des, bundle);
				return;	
				
			case 5100:
				QdLogger.e(TAG,"BinderLayer proxycallback func Do_9377_Login_Way Number is"+ MessageNum++);
				destCallback.commonCallFunc(type, status, des, bundle);
				break;
			}
		
			// Names types that the switch does not handle, for the log. Type 120 also marks the
			// logout so that a later type 10 is refused.
			if( type == 120){
				Messagesign = "Do_Logout_Success";
				isLogoutSuccess = true;
			}else if( type == 160){
				Messagesign = "Do_Switch_Account_Success";
			}else if( type == 142){
				Messagesign = "Do_Game_Exit";
			}else if( type == 144){
				Messagesign = "Do_Game_Exit_Confirm";
			}
			QdLogger.i(TAG,"BinderLayer proxycallback func "+Messagesign+"   Number is" + MessageNum++);
			destCallback.commonCallFunc(type, status, des, bundle);

		}
	};

	/**
	 * Declared after `callback`, so the initializer sees it already set and both fields hold the
	 * same proxy.
	 */
	private ICommonCallback checkCallback = callback;

	/**
	 * Goes through the proxy as type 4000. No case matches it, so the tail forwards the bundle,
	 * with pay_msg and type as a string, to the game.
	 */
	private void callPayLimitToGame(final int type , String errmsg)
	{
		Bundle limitbundle = new Bundle();
		limitbundle.putString("pay_msg",errmsg);
		limitbundle.putString("type",type+"");
		callback.commonCallFunc(4000, 1, "", limitbundle);
	}
	
	/**
	 * Fetches an order number synchronously for a payment. It posts the params as cpData, handles
	 * a pay limit (code 3) or an error code, then reads data: comsdk_payNo, three ext fields and
	 * an optional check_face. On success the order fields go into params, and callback runs on the
	 * UI thread now or waits for a face check.
	 */
	private void getCommonPayNo(Context context, final Map<String, Object> params, final Runnable callback) {
		String commonPayNo = "";
		String commonExt1 = "";
		String commonExt2 = "";
		String commonExt3 = "";

		QdLogger.i(TAG,	"Send bundle to Server , mainURL = "+ QdConfig.PayNoUrl	+ " backupURL = "+ QdConfig.PayNoUrl_backup);

		JSONObject userParams = new JSONObject();// 用户参数
		Set<String> keySet = params.keySet();
		// JSONObject.put throws for non-finite numbers such as NaN, which ends the method without
		// opening payment.
		for (String key : keySet) {
			Object value = params.get(key);
			try {
				userParams.put(key, value);
			} catch (JSONException e) {
				QdLogger.e(TAG, "getCommonOrder make jsonObject exception1");
				e.printStackTrace();
				return;
			}
		}
		JSONObject jObject = new JSONObject();
		Map<String, String> commonSdkInfo = QdPlatInfo.getInstance().getCommonSdkInfo();
		Map<String, String> deviceInfo = QdDeviceInfo.getInstance().getDeviceInfo();
		Map<String, String> packageInfo = QdPlatInfo.getInstance().getAppPackageInfo();
		try {
			jObject.put("cpData", userParams);
			jObject.put("qdCommonSdkInfo", new JSONObject(commonSdkInfo));
			jObject.put("qdDeviceInfo", new JSONObject(deviceInfo));
			jObject.put("qdpackageInfo", new JSONObject(packageInfo));
		} catch (JSONException e) {
			QdLogger.e(TAG, "getCommonOrder make jsonObject exception2");
			e.printStackTrace();
			return;
		}

		try {
			String finalPost = "data=" + jObject.toString();
			QdLogger.i(TAG,String.format("Send to ComServer mainURL:%s backupURL:%s \nString:\n%s",	QdConfig.PayNoUrl,QdConfig.PayNoUrl_backup,	finalPost));
			String returnLine = qdHttpRequest.httpPostWithRetry(QdConfig.PayNoUrl,QdConfig.PayNoUrl_backup, finalPost);
			QdLogger.i(TAG, "Get Server response: \n" + returnLine);
			JSONObject responseObj = new JSONObject(returnLine);
			try {
				if (responseObj != null && responseObj.get("code") != null) {
				  // Code 3 is a pay limit. If msg is present, the game gets type 4000 or a toast,
				  // depending on openPayLimit. If msg is missing, neither branch runs, and the
				  // check below shows the generic error dialog with sCode 3.
				  if (responseObj.get("code").toString().equals("3")) {

				    String paylimiterr = null;
				    int type = 1;
				    try {
					// optInt returns 0 when "type" is missing, which replaces the initial 1.
					type = responseObj.optInt("type");
					paylimiterr= responseObj.getString("msg");
				    } catch (JSONException e) {
					    QdLogger.e(TAG,"get comsdk_payNo failed with no msg  with code == 3");
					    e.printStackTrace();
				    }  
				    if(openPayLimit && paylimiterr != null){
					callPayLimitToGame(type,paylimiterr);
				    return;
				    }else if(!openPayLimit && paylimiterr != null){
				    	makeToast(paylimiterr);
				    	return;
				    }
				  }
				}

				// Any code other than "0" shows a dialog with the server's code and msg, and the
				// payment does not open.
				if (responseObj == null
						|| responseObj.get("code") == null
						|| !responseObj.get("code").toString().equals("0")) {
					String err = null;
					try {
						err = responseObj.getString("msg");
					} catch (JSONException e) {
						QdLogger.e(TAG, "get comsdk_payNo failed with no msg");
						e.printStackTrace();
					}
					if (err == null) {
						err = "";
					}
					QdLogger.e(TAG, "get comsdk_payNo failed ! Reason is :\n" + err);
					String errmsg = "ComSdk获取订单失败，cCode 602 , sCode"
							+ responseObj.get("code").toString() + ",msg:" + err;
					TipDialog.showMsg(mContext, "支付失败: 获取订单失败", errmsg);
					return;
				}
			} catch (JSONException e) {
				QdLogger.e(TAG, "get comsdk_payNo fail!");
				String errmsg = "ComSdk获取订单失败,cCode 601";
				TipDialog.showMsg(mContext, "支付失败: 获取订单失败", errmsg);
				e.printStackTrace();
				return;
			}

			try {
				// From here on responseObj is the data object.
				responseObj = responseObj.getJSONObject("data");
			} catch (JSONException e) {
				String errmsg = "ComSdk无Data数据cCode 602";
				TipDialog.showMsg(mContext, "支付失败: 获取订单失败", errmsg);
				e.printStackTrace();
				return;
			}

			    try {
				// A missing order number shows a dialog, and the blank check further down then
				// stops the payment.
				commonPayNo = responseObj.get("comsdk_payNo").toString();
			    } catch (JSONException e) {
				    QdLogger.e(TAG, "Get comsdk_payNo fail! No comsdk_payNo!");
				    String errmsg = "Comsdk获取comsdk_payNo失败，cCode 603";
				    TipDialog.showMsg(mContext, "支付失败: 获取订单失败", errmsg);
				    e.printStackTrace();
			    }
			    
			    try {
                                 // Each missing ext field shows a dialog, but the payment
                                 // continues with "" for that field.
                                 commonExt1 = responseObj.get("comsdk_ext1").toString();
                            } catch (JSONException e) {
                                 QdLogger.e(TAG, "Get comsdk_ext1 fail! No comsdk_ext1!");
                                String errmsg = "Comsdk获取comsdk_ext1失败，cCode 605";
                                TipDialog.showMsg(mContext, "支付失败: 获取订单失败", errmsg);
                              e.printStackTrace();
                             }
                             try {
                                  commonExt2 = responseObj.get("comsdk_ext2").toString();
                             } catch (JSONException e) {
                                  QdLogger.e(TAG, "Get comsdk_ext2 fail! No comsdk_ext2!");
                                  String errmsg = "Comsdk获取comsdk_ext2失败，cCode 606";
                                  TipDialog.showMsg(mContext, "支付失败: 获取订单失败", errmsg);
                                  e.printStackTrace();
                             }
                             try {
                                  commonExt3 = responseObj.get("comsdk_ext3").toString();
                             } catch (JSONException e) {
                                 QdLogger.e(TAG, "Get comsdk_ext3 fail! No comsdk_ext3!");
                                 String errmsg = "Comsdk获取comsdk_ext3失败，cCode 607";
                                 TipDialog.showMsg(mContext, "支付失败: 获取订单失败", errmsg);
                                 e.printStackTrace();
                             }	            
                             
							Log.e("facebefore", "facebefore");
				   			try {
				   				// check_face holds a JSON string that is parsed a second time.
				   				// faceString is set before that parse, so it is non-null whenever
				   				// the key exists, even if cert_id, cert_name or extension is then
				   				// missing.
				   				if(responseObj.has("check_face")){
									faceString = responseObj.getString("check_face");
										Log.e("faceString", "faceString:"+faceString);
										JSONObject faceJSON = new JSONObject(faceString);
										mFaceRecognitionMap = new HashMap<>();
										mFaceRecognitionMap.put("cert_id", faceJSON.getString("cert_id"));
										mFaceRecognitionMap.put("cert_name", faceJSON.getString("cert_name"));
										mFaceRecognitionMap.put("extension", faceJSON.getString("extension"));
										// These three values come from the most recent getUid.
										mFaceRecognitionMap.put("commonToken", commonToken);
										mFaceRecognitionMap.put("platUserName", uidS);
										mFaceRecognitionMap.put("c_time", commonTime);
										Log.e("faceStringEnd", "faceStringEnd:"+mFaceRecognitionMap.toString());
									}	
									} catch (JSONException e) {
										QdLogger.e(TAG, "Get FaceRecognice fail! No FaceRecognice!");
										e.printStackTrace();
									}
									
		} catch (JSONException e) {
			QdLogger.e(TAG, "Exception, json encode or decode error!");
			String errmsg = "ComSdkjson解析异常，cCode 104";
			TipDialog.showMsg(mContext, "支付失败: 获取订单失败", errmsg);
			e.printStackTrace();
		} catch (IOException e) {
			QdLogger.e(TAG, "Exception,IO Excetion in network!");
			String errmsg = "ComSdk网络异常，cCode 105" + e.toString();
			TipDialog.showMsg(mContext, "支付失败: 网络异常", errmsg);
			e.printStackTrace();
		} catch (Exception e) {
			QdLogger.e(
					TAG,
					"Exception, can not validate the user! mainurl is :"
							+ QdConfig.PayNoUrl + " backupurl is :"
							+ QdConfig.PayNoUrl_backup);
			String errmsg = "ComSdk用户校验异常，cCode 107";
			TipDialog.showMsg(mContext, "支付失败: 用户校验异常", errmsg);
			e.printStackTrace();
		}

		// Without an order number the callback never runs, so the payment does not open.
		if (commonPayNo == null || commonPayNo.trim().length() == 0) {
			QdLogger.e(TAG,	"get comsdk_payNo failed , cancel call open pay");
			return;
		}

		QdLogger.i(TAG, "get comsdk_payNo Success, payNo is " + commonPayNo);
		// Written into the caller's map, which the platform or the pay plugin then receives.
		params.put("comsdkOrder", commonPayNo);
		params.put("comsdkPayExt1", commonExt1);
		params.put("comsdkPayExt2", commonExt2);
		params.put("comsdkPayExt3", commonExt3);
                
			    // When a face check is pending and the face plugin is present, payment is not
			    // opened here. params wait in payParams, and the payment in payCallback, until the
			    // proxy receives type 1400.
			    // Without the plugin, payment opens right away.
			    if(faceString != null){
			    	if(QdPluginsManager.getInstance().hasRealFacePlugin()){
			    		callFuncType = "Action_Qd_FaceRecognition";
				    	this.platformSdk.doFaceRecognition(mFaceRecognitionMap);
				    	QdPluginsManager.getInstance().faceRecognition(mFaceRecognitionMap);
			    		payParams = params;
			    		payCallback = callback;
			    		Log.e("faceStringEnd", "faceStringEnd:"+mFaceRecognitionMap.toString());
				    	
				    	// Emptied and reset right after both calls, so the next order starts with
				    	// no check pending.
				    	mFaceRecognitionMap.clear();
				    	faceString = null;
				    }else{
				    	((Activity) context).runOnUiThread(callback);
				    }
		            
		         }else{
		    	 
		                 ((Activity) context).runOnUiThread(callback);
		    	}
	}

	/**
	 * Starts logging and the crash handler, makes sure the plat-info, device-info and
	 * plugin-manager singletons exist, rewrites URLs for the debug environment, adds game and
	 * ditch ids to the login and pay URLs, then starts the config fetch and the looper.
	 */
	private void initAll(Activity activity) {
		Log.i(TAG,"Begin to initAll");
		ObvifenReportLogger.Report(activity,"last_comsdk.log","last_comsdk.log","last_comsdk.log");
		ObvifenLoggerHelper.Initial(activity);
		ObvifenLoggerHelper.info(TAG, "initAll");
		QdCrashHandler.getInstance().init(activity);

		QdPlatInfo platInfo = null;
		// A NullPointerException from the no-argument getInstance is taken to mean the object is
		// not yet created; it is then built with the activity. The same pattern is used for the
		// next two singletons.
		try {
			platInfo = QdPlatInfo.getInstance();
		} catch (NullPointerException e) {
			QdLogger.i(TAG,"QdPlatInfo not be initialized , just init one object");
			platInfo = QdPlatInfo.getInstance(activity);
		}

		try {
			QdDeviceInfo.getInstance();
		} catch (NullPointerException e) {
			QdLogger.i(TAG,"QdDeviceInfo not be initialized , just init one object");
			QdDeviceInfo.getInstance(activity);
		}

		try {
			QdPluginsManager.getInstance();
		} catch (NullPointerException e) {
			QdLogger.i(TAG,"QdPluginsManager not be initialized , just init one object");
			// The plugin manager is given this BinderLayer.
			QdPluginsManager.getInstance(activity, this);
		}

			String SdkEnvirment = QdConfig.get("commonenvirment");
			// Only the exact value "obvifen_debug_envirment" switches every main URL to the debug
			// domain and every backup URL to the debug backup domain, and shows a short toast.
			if (SdkEnvirment != null	&& SdkEnvirment.equals("obvifen_debug_envirment"))
			{
			QdConfig.ConFigUrl = QdConfig.ConFigUrl	.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			QdConfig.LoginEntranceUrl = QdConfig.LoginEntranceUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			QdConfig.PayNoUrl = QdConfig.PayNoUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			QdConfig.UserPhoneUrl = QdConfig.UserPhoneUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			QdConfig.DeviceAppUrl = QdConfig.DeviceAppUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			QdConfig.ActivateUrl = QdConfig.ActivateUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			QdConfig.CreateVodeUrl = QdConfig.CreateVodeUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			QdConfig.UserIdentityUrl = QdConfig.UserIdentityUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			QdConfig.CheckPayResUrl = QdConfig.CheckPayResUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			QdConfig.CommonLostStatistisUrl = QdConfig.CommonLostStatistisUrl.replace(QdConfig.Release_Domain, QdConfig.Debug_Domain);
			
			QdConfig.ConFigUrl_backup = QdConfig.ConFigUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			QdConfig.LoginEntranceUrl_backup = QdConfig.LoginEntranceUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			QdConfig.PayNoUrl_backup = QdConfig.PayNoUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			QdConfig.UserPhoneUrl_backup = QdConfig.UserPhoneUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			QdConfig.DeviceAppUrl_backup = QdConfig.DeviceAppUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			QdConfig.ActivateUrl_backup = QdConfig.ActivateUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			QdConfig.CreateVodeUrl_backup = QdConfig.CreateVodeUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			QdConfig.UserIdentityUrl_backup = QdConfig.UserIdentityUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			QdConfig.CheckPayResUrl_backup = QdConfig.CheckPayResUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			QdConfig.CommonLostStatistisUrl_backup = QdConfig.CommonLostStatistisUrl_backup.replace(QdConfig.Release_Domain_backup, QdConfig.Debug_Domain_backup);
			
			final Activity _context = activity;
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							_context,
							"你正在使用测试环境" + QdConfig.Debug_Domain
									+ " loginurl is:"
									+ QdConfig.LoginEntranceUrl,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Runs after the domain swap. Only the main login and pay URLs get the ids; their backups
		// stay as they are.
		String ng_game_id = QdPlatInfo.getCommAppid(mContext);
		String ng_ditch_id = platInfo.getDitchId();
		QdConfig.LoginEntranceUrl = QdConfig.LoginEntranceUrl
				+ "?ng_game_id=" + ng_game_id + "&ng_ditch_id=" + ng_ditch_id;
		QdConfig.PayNoUrl = QdConfig.PayNoUrl + "?ng_game_id="
				+ ng_game_id + "&ng_ditch_id=" + ng_ditch_id;

		// The config request runs on its own thread, so its results may arrive after requests have
		// started.
		getServerConfig();
		looperQuene = new QdLooper();
		looperQuene.loop();
	}
	/**
	 * Shows a long toast on the UI thread. It is used for a pay-limit message when openPayLimit is
	 * off.
	 */
	private void makeToast(final String str)
	{
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext,str,Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Posts device and package info on a new thread. A non-zero code reads only
	 * data.open_lost_rate and returns. Code "0" reads four top-level keys, and each missing key is
	 * only logged. After that, only non-blank URLs and values equal to "true" are written to the
	 * global config, so a network failure changes nothing.
	 */
	private void getServerConfig() {
		Thread configThread = new Thread(new Runnable() {
			@Override
			public void run() {

				String performanceLogUrl = "";
				String logcatUrl = "";
				String logcatEnabled = "";
				String qdPayEnabled = "";

				QdLogger.i(TAG,"Get Server Config , mainURL = "+ QdConfig.ConFigUrl + " backupURL = "+ QdConfig.ConFigUrl_backup);

				JSONObject jObject = new JSONObject();
				Map<String, String> commonSdkInfo = QdPlatInfo.getInstance().getCommonSdkInfo();
				Map<String, String> deviceInfo = QdDeviceInfo.getInstance().getDeviceInfo();
				Map<String, String> packageInfo = QdPlatInfo.getInstance().getAppPackageInfo();
				try {
					jObject.put("qdCommonSdkInfo", new JSONObject(commonSdkInfo));
					jObject.put("qdDeviceInfo", new JSONObject(deviceInfo));
					jObject.put("qdpackageInfo", new JSONObject(packageInfo));
				} catch (JSONException e) {
					QdLogger.e(TAG, "get server config make jsonObject exception");
					e.printStackTrace();
					return;
				}
				try {
					String finalPost = "data=" + jObject.toString();
					QdLogger.i(TAG, "Send to ComServer String:\n" + finalPost);
					String returnLine = qdHttpRequest.httpPostWithRetry(QdConfig.ConFigUrl,QdConfig.ConFigUrl_backup, finalPost);
					QdLogger.i(TAG, "Get Server response: \n" + returnLine);

					JSONObject responseObj = new JSONObject(returnLine);
					if (responseObj == null || responseObj.get("code") == null) {
						QdLogger.e(TAG, "Get Server Config Fail!");
						return;
					}

					if (!responseObj.get("code").toString().equals("0")) {
						String err = null;
						try {
							err = responseObj.getString("msg");
						} catch (JSONException e) {
							QdLogger.e(TAG, "Validate fail With No Message!");
							e.printStackTrace();
						}
						if (err == null) {
							err = "";
						}
						QdLogger.e(TAG, "Valida fail! Reason is :\n" + err);
						
						JSONObject dataObject = null;
						try {
							dataObject = responseObj.getJSONObject("data");
						} catch (JSONException e) {							
							e.printStackTrace();
							return;
						}
						try {
							// A value that is not an Integer throws ClassCastException. The outer
							// catch logs it and the method goes on to the updates below with empty
							// values.
							qdCommonLostStatisticsEnable = (Integer)dataObject.get("open_lost_rate");	
							Log.d(TAG, "qdCommonLostStatisticsEnable from json = "+qdCommonLostStatisticsEnable);
						} catch (JSONException e) {
							Log.d(TAG, "get qdCommonLostStatisticsEnable from json ");
							e.printStackTrace();
						}
						return;
					}

					try {
						performanceLogUrl = responseObj.get("log_url").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						logcatUrl = responseObj.get("logcat_url").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						logcatEnabled = responseObj.get("logcatEnable").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						qdPayEnabled = responseObj.get("obvifenPayEnable").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (IOException e) {
					QdLogger.e(TAG, "Exception,IO Excetion in network!");
					e.printStackTrace();
				} catch (Exception e) {
					QdLogger.e(TAG, "Exception, can not get server config!");
					e.printStackTrace();
				}

				// Once stored, this URL switches on the performance posts at the end of
				// doCallFunc.
				if (performanceLogUrl != null && performanceLogUrl.trim().length() != 0) {
					QdConfig.updateGlobalConfigValue(QdConfig.Qd_Performance_Post_URL,performanceLogUrl);
				}

				if (logcatUrl != null && logcatUrl.trim().length() != 0) {
					QdConfig.updateGlobalConfigValue(QdConfig.Qd_LogCat_Post_URL, logcatUrl);
				}

				if (logcatEnabled != null && logcatEnabled.equals("true")) {
					QdConfig.updateGlobalConfigValue(QdConfig.Qd_LogCat_Enabled, "true");
				}

				if (qdPayEnabled != null && qdPayEnabled.equals("true")) {
					QdConfig.updateGlobalConfigValue(QdConfig.Qd_ObvifenPay_Enabled, "true");
				}
			}
		});
		configThread.start();
	}

	/**
	 * Returns the game's callback, as given to the constructor.
	 */
	public ICommonCallback getDestCallback() {
		return destCallback;
	}

	/**
	 * Returns the proxy that the platform SDK reports to.
	 */
	public ICommonCallback getProxyCallback() {
		return callback;
	}

	@Override
	public void setActivityInstance(Bundle InstanceState) {
		this.InstanceState = InstanceState;
	}

	@Override
	public Bundle getActivityInstance() {
		return InstanceState;
	}

	@Override
	public void doCallFunc(final int type, final String[] ret,
			final Map<String, Object> params, final Runnable run) {
		
		
		if (params != null) {
			// Each entry is logged as "[ key : value ], ".
			StringBuilder builder = new StringBuilder();
			Set<Map.Entry<String, Object>> entries = params.entrySet();
			Map.Entry<String, Object> entry = null;
			for (Iterator<Map.Entry<String, Object>> iterator = entries
					.iterator(); iterator.hasNext();) {
				entry = iterator.next();
				builder.append("[ " + entry.getKey() + " : ");
				builder.append(entry.getValue() == null ? "" : entry.getValue()
						.toString() + " ], ");
			}
			QdLogger.i(TAG, "doCallFunc params:\n" + builder.toString());
		}

		// A type 1 after a successful init only replays 100 through the proxy to the game.
		if (type == 1) {
			if(isInitSuccess){
				callback.commonCallFunc(100, 0, "", null);
				return;
			}
		} else {
			// Until the platform is loaded, every type other than 1 returns quietly, before the
			// counter or the performance post. The platform calls below rely on this guard.
			if(this.platformSdk == null && isInitSuccess){
				QdLogger.e(TAG, "sorry! the platformsdk is null,please contact us");
				return;
			}else if(this.platformSdk == null && !isInitSuccess){
				QdLogger.i(TAG, "sdk not init success");
				return;
			}
		}

		switch (type) {
		case 1:
			callFuncType = "Action_Qd_Init";

			// Debug mode takes appid and appkey from the settings file, and a missing or blank
			// value ends the process with System.exit(1). Otherwise the params must contain both
			// keys, but blank values are not checked.
			if (QdPlatInfo.getInstance().getIsDebugMode()) {
				QdLogger.i(TAG,"Debug Mode , use the params from ini file");

				ComSDKAbstract.AppId = QdPlatInfo.getInstance().getComSdkSettingValue("commonsdk_appid");
				ComSDKAbstract.AppKey = QdPlatInfo.getInstance().getComSdkSettingValue("commonsdk_appkey");

				if (ComSDKAbstract.AppId == null
						|| ComSDKAbstract.AppKey == null
						|| ComSDKAbstract.AppKey.trim().length() == 0
						|| ComSDKAbstract.AppId.trim().length() == 0) {
					QdLogger.e(TAG, "Init lost app appid or appkey!");
					System.exit(1);
				}

			} else {

				QdLogger.i(TAG, "Not Debug Mode , use the params from cp");
				if (params == null || params.get("appid") == null
						|| params.get("appkey") == null) {
					QdLogger.e(TAG, "Init lost app appid or appkey!");
					System.exit(1);
				}

				ComSDKAbstract.AppId = params.get("appid").toString();
				ComSDKAbstract.AppKey = params.get("appkey").toString();
			}

			// 交由应用完成加载工作，并反射调用
			ClassLoader loader = this.getClass().getClassLoader();
			Class<?> clazz;
			try {
				// Loaded by name through this class's loader and built with (Activity,
				// BinderLayer). Any failure is logged and platformSdk stays null.
				clazz = loader
						.loadClass("com.obvifen.platinfo.api.ComSDKPlatform");

				Constructor<?> con = clazz.getConstructor(Activity.class, BinderLayer.class);
				platformSdk = (ComSDKAbstract) con.newInstance(mContext, this);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				ObvifenLoggerHelper.error(
						TAG,
						"ClassNotFoundException  class com.obvifen.platinfo.api.ComSDKPlatform");
			} catch (InstantiationException e) {
				e.printStackTrace();
				ObvifenLoggerHelper.error(
						TAG,
						"InstantiationException  class com.obvifen.platinfo.api.ComSDKPlatform");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ObvifenLoggerHelper.fatal(
						TAG,
						"IllegalAccessException class com.obvifen.platinfo.api.ComSDKPlatform");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				ObvifenLoggerHelper.fatal(
						TAG,
						" NoSuchMethodException class com.obvifen.platinfo.api.ComSDKPlatform");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				ObvifenLoggerHelper.fatal(
						TAG,
						" IllegalArgumentException class com.obvifen.platinfo.api.ComSDKPlatform");
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ObvifenLoggerHelper.fatal(
						TAG,
						" InvocationTargetException class com.obvifen.platinfo.api.ComSDKPlatform");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Plugins get onCreate whether or not the platform loaded.
			QdPluginsManager.getInstance().onCreate();

			// With no platform, the static staticCanInit is called instead of the instance hooks.
			if (platformSdk != null) {
				platformSdk.doCannInit();
				platformSdk.ProtectSetBinder(this);
			} else {
				ComSDKAbstract.staticCanInit(this);
			}
			break;
		case 2:
			callFuncType = "Action_Qd_Login";
			platformSdk.dologin(params);
			break;
		case 3:
			callFuncType = "Action_Qd_Open_Login";
			
			if (platformSdk != null) {
				platformSdk.doopenLogin(callback);
			}
			QdPluginsManager.getInstance().preLogin();
			break;
		case 4:
			callFuncType = "Action_Qd_Open_Login_Extra";
			platformSdk.doopenLoginExtra(type, callback);
			break;
		case 5:
			callFuncType = "Action_Qd_Send_Statistic";
			platformSdk.doSendStatistic(type, "", callback);
			break;
		case 6:
			callFuncType = "Action_Qd_Call_Sdk_Func_From_Lua";
			break;

		case 7: {
			callFuncType = "Action_Qd_Open_Pay";
			
			// The extras are merged into the caller's map, overriding keys with the same name, and
			// the platform's user type is added.
			if(ExtraPayPatams != null && params != null)
			{
				params.putAll(ExtraPayPatams);
			}
			String usertype = platformSdk.getUserType();
			params.put("user_type", usertype);
			
				// The platform's pre-hook runs before doOpenPay, which may fetch the common order
				// number.
				platformSdk.doPreGetCommonPayNo(params);
				doOpenPay(params);
		
			break;
		}
		case 8:
			callFuncType = "Action_Qd_Set_User_Info";
			break;

		case 9:
			callFuncType = "Action_Qd_Open_User_Panel";
			platformSdk.doopenUserPanel();
			break;
		case 10:
			callFuncType = "Action_Qd_Logout";
			// Refused once a logout has been reported, until the next login clears the flag.
			if(isLogoutSuccess){
				Log.e("LogoutError", "The Game Has Been Out , Here , Error ================");
				return;
			}
			
			// Null params logs out with an empty username.
			if(params == null){
				platformSdk.dologout("", callback);
			}else{
				platformSdk.dologout((String)params.get("username"), callback);
			}
			QdPluginsManager.getInstance().logout();
			break;
		case 11: {
			callFuncType = "Action_Qd_Exit";
			// ObvifenLoggerHelper is destroyed here, which is why the end-of-dispatch log lines
			// skip type 11.
			platformSdk.doexit();
			QdPluginsManager.getInstance().onDestroy();
			ObvifenLoggerHelper.info(TAG, "onDestroy.");
			ObvifenLoggerHelper.Destroy();
			break;
		}
		case 12: {
			callFuncType = "Action_Qd_Get_Login_State";
			// The result is written into ret, so ret needs at least two slots; params must hold
			// "username".
			int rst = platformSdk.dogetLoginState((String)params.get("username"));
			ret[0] = "int";
			ret[1] = String.valueOf(rst);
			break;
		}
		case 13: {
			callFuncType = "Action_Qd_Get_Error";
			platformSdk.dogetError((String)params.get("username"));
			break;

		}
		case 14: {
			callFuncType = "Action_Qd_Get_Channel_Id";
			platformSdk.dogetChannelId();
			break;
		}
		case 15:
			callFuncType = "Action_Qd_Get_Platform_App_Id";
			ret[0] = "str";
			ret[1] = platformSdk.dogetPlatformAppId();
			break;

		case 16:
			callFuncType = "Action_Qd_Play_Animation";
			platformSdk.doplayAnimation();
			break;
		case 17:
			callFuncType = "Action_Qd_Do_Sdk_Quit";
			platformSdk.dodoSdkQuit(run);
			break;
		
		case 18:
			// After a change-user logout, the kept 1100 bundle is replayed as a type 115 login.
			// This branch returns early, skipping the counter and the performance post. Otherwise
			// the common login opens.
			if(isfirstchangeout){
			QdLogger.i(TAG,"BinderLayer proxycallback func ChangeLogin Number is" + MessageNum++);
			ChangeLogin(115,0, "", changekeepbundle);
			QdLogger.i(TAG,"BinderLayer Action_Qd_Open_Common_Login form Do_Change_User call  ");
			isfirstchangeout = false; 
			return;
			}else{
				callFuncType = "Action_Qd_Open_Common_Login";
				if (platformSdk != null) {
					platformSdk.doOpenCommonLogin(callback);
				}
				QdPluginsManager.getInstance().preLogin();			
			}
			break;
		case 21:
			callFuncType = "Action_Qd_On_Mission";
			// These statistic types pass their type number and params to doSendStatistic.
			platformSdk.doSendStatistic(type, params);
			break;
		
		case 22:
			callFuncType = "Action_Qd_On_Achieve_Game_Coin";
			platformSdk.doSendStatistic(type, params);
			break;
		case 50:
			callFuncType = "Action_Qd_Pop_Panel_Comment";
			platformSdk.doSendStatistic(type, params);
			break;
		case 51:
			callFuncType = "Action_Qd_Pop_Panel_Refer";
			platformSdk.doSendStatistic(type, params);
			break;
		case 52:
			callFuncType = "Action_Qd_Pop_Panel_Offical";
			platformSdk.doSendStatistic(type, params);
			break;
		case 53:
			callFuncType = "Action_Qd_Pop_Panel_Switch_Account";
			platformSdk.doSendStatistic(type, params);
			break;
		case 60:
			callFuncType = "Action_Qd_Pop_Panel_UserCenter";
			// Uses the same three-argument doSendStatistic form as type 5, with an empty string
			// and the proxy.
			platformSdk.doSendStatistic(type, "", callback);
			break;
				
		case 4006:
			callFuncType = "Action_Qd_Launch_Game_Center";
			platformSdk.doSendStatistic(type, params);
			break;
		
		case 168:
			callFuncType = "Action_Qd_Fisrt_Create_Role";
			platformSdk.doSendStatistic(type, params);
			break;
	
		case 165:
			callFuncType = "Action_Qd_EveryDay_Sign";
			platformSdk.doSendStatistic(type, params);
			break;
		
		case 166:
			callFuncType = "Action_Qd_Fisrt_Recharge";
			platformSdk.doSendStatistic(type, params);
			break;
		case 167:
			callFuncType = "Action_Qd_Show_VIPDialog";
			platformSdk.doSendStatistic(type, params);
			break;
			
		case 1000:
			callFuncType = "Action_Qd_On_Resume";
			platformSdk.doonResume();
			QdPluginsManager.getInstance().onResume();
			break;
		case 1001:
			callFuncType = "Action_Qd_On_Pause";
			platformSdk.doonPause();
			QdPluginsManager.getInstance().onPause();
			break;
		case 1002:
			callFuncType = "Action_Qd_On_Destroy";
			// All loopers are stopped before the platform and the plugins are destroyed.
			QdLooper.stopAllLooper();
			platformSdk.doonDestroy();
			QdPluginsManager.getInstance().onDestroy();
			break;
		case 1003: {
			callFuncType = "Action_Qd_On_Activity_Result";

			// requestCode and resultCode must be Integer values, because they are unboxed
			// directly.
			int requestCode = (Integer) params.get("requestCode");
			int resultCode = (Integer) params.get("resultCode");
			Intent data = (Intent) params.get("data");

			platformSdk.doonActivityResult(requestCode, resultCode, data);
			QdPluginsManager.getInstance().onActivityResult(requestCode,resultCode, data);
			break;
		}
		case 1005:
			callFuncType = "Action_Qd_On_Start";
			platformSdk.doonStart();
			QdPluginsManager.getInstance().onStart();

			break;
		case 1006:
			callFuncType = "Action_Qd_On_Stop";
			platformSdk.doonStop();
			QdPluginsManager.getInstance().onStop();
			break;
		case 1007:
			callFuncType = "Action_Qd_On_Restart";
			platformSdk.doonRestart();
			QdPluginsManager.getInstance().onRestart();
			break;
		case 1008:
			callFuncType = "Action_Qd_On_NewIntent";
			// A missing intent is logged, and neither the platform nor the plugins are called.
			if (params == null || params.get("intent") == null) {
				QdLogger.e(TAG, "Get Intent lost intent object!");
				break;
			}
			Intent intent = (Intent) params.get("intent");
			platformSdk.doonNewIntent(intent);
			QdPluginsManager.getInstance().onNewIntent(intent);
			break;

		case 1009:
			callFuncType = "Action_Qd_On_BackPressed";
			platformSdk.doonBackPressed();
			break;
			
		case 1100:
			callFuncType = "Action_Qd_On_Webus";
			platformSdk.doOnWebus(params);
			QdPluginsManager.getInstance().onWebus(params);
			break;
		
		case 1101:
			callFuncType = "Action_Qd_CommonLostStatistics";
			// Sends the lost-statistics report, if the server config enabled it.
			reportCommonLostStatistics(params);
			break;
							
		case 2001:
			callFuncType = "Action_Qd_On_Create_Role";
			platformSdk.doOnCreateRole(params);
			QdPluginsManager.getInstance().onCreateRole(params);
			
			// Marks the role creation so the next 2101 reports firstEnter.
			isfirstlogin = true;
			break;
		case 2002:
			callFuncType = "Action_Qd_On_Level_Up";
			platformSdk.doOnLevelUp(params);
			QdPluginsManager.getInstance().onLevelUp(params);
			break;
		
		case 170:
			callFuncType = "Action_Qd_On_Open_Qqvplus";
			platformSdk.doSendStatistic(type, params);
			break;
		
		case 2101:
			callFuncType = "Action_Qd_On_Enter_Server";
			platformSdk.doOnEnterServer(params);
			// firstEnter is reported once, at the first server entry after a role was created
			// through this instance (type 2001).
			if(isfirstlogin){
				isfirstlogin = false;
				String platformuid = (String) params.get("platformUserId");
				QdPluginsManager.getInstance().firstEnter(platformuid);
			}
			
			QdPluginsManager.getInstance().onEnterServer(params);
			break;
		case 3000:
			callFuncType = "Action_Qd_On_Load_Resource";
			break;
		case 3001:
			callFuncType = "Action_Qd_On_Login_Game";
			break;
		case 3002:
			callFuncType = "Action_Qd_On_Select_Server";
			break;
			
		case 4001:
			callFuncType = "Action_Ok_SelectServer";
			  platformSdk.CanSelectServer(params);
			break;
			
		case 4002:
			callFuncType = "Action_Check_Anti";
			// When anti_addiction was "0", the platform is not asked. The game receives a 5001
			// through the proxy with user_type "1", gift_qualification "0" and the saved datatocp.
			if (openreal.equals("0")) {
				Bundle mybundle = new Bundle();
				mybundle.putString("user_type", "1");
				mybundle.putString("gift_qualification", "0");
				mybundle.putString("datatocp", jsonLoginDataToCP);
				callback.commonCallFunc(5001, 0, "", mybundle);
				return;
			}
			platformSdk.CheckoutSelect();
			break;
			
		case 4003:
			callFuncType = "Action_Open_Real_View";
			platformSdk.CommOpenRealView();
			break;
		case 4004:
			// Only sets the flag. callFuncType is not updated, so the logs and the performance
			// post carry the previous action name.
			openPayLimit = true;
			break;
		
		//The function is open Notification.
		case 4101:
			callFuncType = "Action_Open_Notification";
			ObvifenLoggerHelper.debug(TAG,"BinderLayer call Action_Open_Notification");
			QdPluginsManager.getInstance().openNotification();
			break;
			
		// The function is guide web view
		case 4100:
			callFuncType = "Action_Open_Guide_Webview";
			ObvifenLoggerHelper.debug(TAG,"BinderLayer call Action_Open_Guide_Webview");
			QdPluginsManager.getInstance().openGuideWebview(params);
			break;
			
		default:
			// Unknown types are logged and still reach the counter and the performance post.
			callFuncType = "unknownType";
			QdLogger.e(TAG,"doCallFunc unhandle call type :" + type);
		}
		
		// The dispatch log lines are skipped for type 11, whose case has already destroyed
		// ObvifenLoggerHelper.
		if( type != 11 ){
			ObvifenLoggerHelper.info(TAG, "doCallFunc " + callFuncType + "  Messagesign   Number is " + MessageNum);
			ObvifenLoggerHelper.info(TAG, "doCallFunc Switch dispatch end!");
		}
		// Bumped for every request that gets this far, including type 11.
		MessageNum++;
		
		if (type != 1) {
			final String f_callFuncType = callFuncType;
			final Map<String, Object> f_params = params;
			// A performance post is queued only when the server config supplied a non-blank URL.
			// It runs on the looper, not on the caller's thread.
			final String perfomancePostUrl = QdConfig.get(QdConfig.Qd_Performance_Post_URL);
			if(perfomancePostUrl != null && perfomancePostUrl.trim().length() != 0){				
				looperQuene.appendInLoop(new Runnable() {
					public void run() {
						try {				
							Map<String, String> commonSdkInfo = QdPlatInfo.getInstance().getCommonSdkInfo();
							Map<String, String> deviceInfo = QdDeviceInfo.getInstance().getDeviceInfo();
							Map<String, String> packageInfo = QdPlatInfo.getInstance().getAppPackageInfo();
							
							JSONObject jObject = new JSONObject();
							jObject.put("type", "userCallCommonSdkFuncAPI");
							jObject.put("method", f_callFuncType);
							if(f_params != null){
								// The request params go into the post as a nested object, and the
								// post is sent with a timeout value of 15000.
								jObject.put("params", new JSONObject(f_params));
							}
							jObject.put("qdCommonSdkInfo", new JSONObject(commonSdkInfo));
							jObject.put("qdDeviceInfo", new JSONObject(deviceInfo));
							jObject.put("qdpackageInfo", new JSONObject(packageInfo));					
							String finalString = "data=" + jObject.toString();
							
							String result = HttpRequestUtil.sendPost(QdConfig.get(QdConfig.Qd_Performance_Post_URL),finalString, 15000);
							ObvifenLoggerHelper.debug(TAG, QdConfig.Qd_Performance_Post_URL+"?"+finalString);
							ObvifenLoggerHelper.debug(TAG, "status:"+ result);
							Log.v(TAG, "Performance runnable end");
						} catch (Exception ex) {
							// Any failure in the post is logged and dropped.
							QdLogger.e(TAG,String.format("Binder do post log got Exception : \n %s",ex.getMessage()));
						}
					}
				});									
			}
		}
		
	}
	
	/**
	 * Sends a log bundle with ip, tag, step and log directly to the game as type 6000, without
	 * going through the proxy.
	 */
	private void DoGameLog(String tag, String step, String log) {
		Bundle logBundle = new Bundle();
		logBundle.putString("ip", QdPlatInfo.getLocalHostIp());
		logBundle.putString("tag", tag);
		logBundle.putString("step", step);
		logBundle.putString("log", log);
		this.destCallback.commonCallFunc(6000, 1, "", logBundle);
	}
	
	/**
	 * Logs a warning for each missing key, then writes all three keys back as strings, "0" when
	 * absent. For example, a roleLevel of Integer 5 becomes "5".
	 */
	private void checkParams(Map<String, Object> params) {
		if (!params.containsKey("roleLevel")) {
			Log.w(TAG, "params have not roleLevel");
		}
		if (!params.containsKey("roleCTime")) {
			Log.w(TAG, "params have not roleCTime");
		}
		if (!params.containsKey("createTime")) {
			Log.w(TAG, "params have not createTime");
		}
		params.put("roleLevel", getMemberSafe(params, "roleLevel", "0"));
		params.put("roleCTime", getMemberSafe(params, "roleCTime", "0"));
		params.put("createTime", getMemberSafe(params, "createTime", "0"));
	}

	/**
	 * Returns the value's toString when the key is present; otherwise it logs the miss and returns
	 * def.
	 */
	private String getMemberSafe(Map<String, Object> params, String key, String def) {
		String value = def;
		if (params.containsKey(key)) {
			value = params.get(key).toString();
		} else {
			Log.i(TAG, "error," + key + " is not in params");
			Log.i(TAG, "unable to get it from " + params.toString());
		}
		return value;
	}


	@Override
	public String doReturnFunc(int type, Map<String, Object> params, String extra) {
		String result;

		switch (type) {
		case 1: {
			ObvifenLoggerHelper.debug(TAG,"BinderLayer call IReturnCall_Is_CheckPush_Open begin");
			result = QdPluginsManager.getInstance().isCheckPushOpen();
			ObvifenLoggerHelper.debug(TAG,"BinderLayer call IReturnCall_Is_CheckPush_Open end,result="+result);
		}
			break;
		default:
			result = "";
		}
		return result;
	}
	
	/**
	 * Returns "true" whatever the state; the same holds for isOpenWebus and isOpenSelectBind
	 * below.
	 */
	public String isOpenAnti(){
		return "true";
	}
	
	public String isOpenWebus(){
		return "true";
	}
	public String isOpenSelectBind(){
		return "true";
	}

}
