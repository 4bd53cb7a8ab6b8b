/*
 * Serves as the Unity player activity for the game and as the Java side of its bridge. The game
 * calls public methods here, and most of them forward unchanged to static helpers in base_lib or
 * to PlatformHelper. onCreate also registers named handlers with PlatformInterfaceManager, which
 * CallPlatformFunc later looks up by name. onCreate must run first: it initializes the helpers,
 * sets mContext and m_uiThread, and registers the battery receiver that onDestroy unregisters.
 * Lifecycle callbacks report to the game through CallbackToGame first and to PlatformHelper
 * second. Anything that touches windows, dialogs or activities is run on the UI thread, either
 * directly when isInUIThread is true or posted with runOnUiThread.
 */
package com.obvifen.x3dgame;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.obvifen.base_lib.BatteryReceiver;
import com.obvifen.base_lib.CallbackToGame;
import com.obvifen.base_lib.DeviceInfoManager;
import com.obvifen.base_lib.DoNetRequest;
import com.obvifen.base_lib.IflytekSoundRecorderHelper;
import com.obvifen.base_lib.ImagePicker;
import com.obvifen.base_lib.ImagePickerHelper;
import com.obvifen.base_lib.LocationHelper;
import com.obvifen.base_lib.NotchSupport;
import com.obvifen.base_lib.NotchSupportCallback;
import com.obvifen.base_lib.NotificationHelper;
import com.obvifen.base_lib.ResUtil;
import com.obvifen.base_lib.SoundRecorderHelper;
import com.obvifen.base_lib.Unity3DHelper;
import com.obvifen.base_lib.VideoSystemPlayer;
import com.obvifen.base_lib.WebViewHelper;
import com.obvifen.base_lib.ZipUtils;
import com.obvifen.base_lib.qdKeyBoardHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;
import com.uwa.uwascreen.ScreenCaptureForUnity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class X3DGameActivity extends UnityPlayerActivity {
    private static String TAG = X3DGameActivity.class.getSimpleName();
    /**
     * Set to the activity early in onCreate, then replaced by the context that
     * Unity3DHelper.setLanguage returns. Every later lookup of resources, services, packages and
     * clipboard through this field uses that language-adjusted context, and so do the dialogs
     * built in the handlers below.
     */
    private Context mContext = null;
    private NotificationHelper mNotificationHelper = null;
    /**
     * Static, so it is shared by all instances of the activity. It is written only by the notch
     * callback registered in onCreate and read by the GetNotchLength handler. Until the callback
     * fires it keeps its default of zero, so the game receives "0.0".
     */
    private static float sNotchLengthFloat;
    /**
     * Brightness fraction in the range 0 to 1, with a default of 0.5. SetDefaultLigt replaces it
     * with a value scaled from 0–255, and SetLight applies 30% of it to the window. Example:
     * defaultl 200 gives 200/255 ≈ 0.784, and SetLight then sets screenBrightness ≈ 0.235.
     */
    private float sysLight = 0.5f;
    /**
     * Static and registered once in onCreate. onDestroy unregisters it and then sets it to null,
     * so a later onDestroy skips the unregister call instead of unregistering a receiver that is
     * no longer registered.
     */
    private static BatteryReceiver batteryReceiver;
    /**
     * The thread that ran onCreate, which is the main thread. isInUIThread compares against it to
     * decide whether dialog code can run inline or must be posted.
     */
    private Thread m_uiThread;
    /**
     * Request code passed with the RECORD_AUDIO permission request in VoiceSetPath.
     */
    private int MICROPHONECODE = 2222;
    /**
     * Returned as-is by the PushServiceIsWork handler. Nothing in this class assigns it, so the
     * handler answers with the string "false".
     */
    private String isServiceWork = "false";

    @Override
    protected void onCreate(Bundle bundle) {
        Log.i(TAG, "onCreate");
        super.onCreate(bundle);

        SendMsgToUnity.init();

        // Shows the startup backdrop dialog before the rest of onCreate runs. A timer dismisses it
        // five seconds later, independently of how long initialization takes.
        setDialogBackground();

        mContext = this;

        // Captured here because onCreate always runs on the main thread. isInUIThread depends on
        // this value, and it returns false for every thread before this line has run.
        m_uiThread = Thread.currentThread();

        // 启动 crash report
        try {
            // The whole asset is read in one go: the buffer is sized from available() and filled
            // by a single read call, then decoded with the platform default charset before being
            // parsed as JSON.
            InputStream inputStream = this.getAssets().open("engineinfo.json");
            int streamSize = inputStream.available();
            byte[] buffer = new byte[streamSize];
            inputStream.read(buffer);
            inputStream.close();
            String jsonString = new String(buffer);
            JSONObject jsonObject = new JSONObject(jsonString);
            // The integer EngineVersion becomes the version string that Bugly reports; for
            // example, 12 is reported as "12". A missing key throws JSONException, which skips
            // crash-report setup.
            int engineVersion = jsonObject.getInt("EngineVersion");
            Log.i(TAG, "Bugly initCrashReport, engine version：" + engineVersion);

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this.getApplicationContext());
            strategy.setAppChannel("examplestudio");
            strategy.setAppVersion(Integer.toString(engineVersion));
            strategy.setAppPackageName(this.getPackageName());
            // The third argument turns Bugly's debug mode off. The strategy built above supplies
            // the channel, version and package name.
            CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        } catch (IOException | JSONException e) {
            // If the asset is missing, unreadable or its JSON lacks EngineVersion, crash reporting
            // is simply not started and onCreate continues with the helper setup.
            e.printStackTrace();
        }

        // Init for helpers
        ImagePickerHelper.init(this);
        // The helpers receive the activity here, before any bridge method forwards to them. Game
        // calls that arrive before onCreate reaches this point would reach uninitialized helpers.
        Unity3DHelper.init(this);
        SoundRecorderHelper.init(this);
        LocationHelper.init(this);
        DoNetRequest.init(this);
        IflytekSoundRecorderHelper.init(this);
        // The stored language is applied, and the returned context replaces mContext. The keyboard
        // helper is initialized after this so that it receives the language-adjusted context
        // rather than the bare activity.
        mContext = Unity3DHelper.setLanguage(Unity3DHelper.getLocalLanguage());
        qdKeyBoardHelper.getInstance().init(mContext);

        // enable media library's fileUri
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // create notification helper
        mNotificationHelper = new NotificationHelper(this);

        // The callback stores the cutout height in the static field. GetNotchLength reports
        // whatever value has been stored when it is called.
        NotchSupport.getInstance().notchsupport(this, getWindow(), new NotchSupportCallback() {
            @Override
            public void cutoutLengthAndroidP(float notchHeight) {
                sNotchLengthFloat = notchHeight;
            }
        });
        // batteryLevel receiver use to detect battery level
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered. It stays registered until onDestroy.
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, batteryLevelFilter);


        PlatformInterfaceDelegation.Init(this);
        // Each handler is stored under a string name. CallPlatformFunc passes the game's function
        // name to the manager, which selects the handler. All handlers here return a string, or
        // null when they have nothing to report.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("PushServiceIsWork", new PlatformInterface() {
            public String PlatformFunc(String funcName, String jsonData) {
                Log.i(TAG, "lua call PushServiceIsWork isServiceWork=" + isServiceWork);
                return isServiceWork;
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetVersion", new PlatformInterface() {
            public String PlatformFunc(String funcName, String jsonData) {
                // Returns the manifest versionName. It returns null when the name is absent or the
                // package lookup fails.
                PackageManager pm = mContext.getPackageManager();
                try {
                    PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                    String version;
                    if ((version = pi.versionName) != null) {
                        return version;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        // Registered under the same name as the handler above. This one returns the version
        // through DeviceInfoManager instead of reading PackageInfo directly.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetVersion", new PlatformInterface() {
            public String PlatformFunc(String strFunc, String strParam) {
                return DeviceInfoManager.getVersionName(mContext);
            }
        });
        // Window attributes may only be changed on the UI thread, so the change is posted there.
        // The handler returns null immediately, before the new brightness has been applied.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetLight", new PlatformInterface() {
            public String PlatformFunc(String strFunc, String strParam) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.screenBrightness = sysLight * 0.3f;
                        getWindow().setAttributes(lp);
                    }
                });
                return null;
            }
        });
        // Posted to the UI thread for the same reason as SetLight. It leaves sysLight unchanged,
        // so a later SetLight dims the screen to the same level again.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("ResetLight", new PlatformInterface() {
            public String PlatformFunc(String strFunc, String strParam) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // No override, so the window goes back to the system brightness.
                        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                        getWindow().setAttributes(lp);
                    }
                });
                return null;
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetInputMethod", new PlatformInterface() {
            public String PlatformFunc(String strFunc, String strParam) {
                // The default input method setting has the form "package/class". The handler
                // returns the part before the first slash; for example,
                // "com.example.ime/.ImeService" yields "com.example.ime".
                String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                int len = id.indexOf("/");
                return id.substring(0, len);
            }
        });

        // Its first argument is passed to isRunningIllegalApp as a '#'-separated list of names. On
        // a match it shows the non-cancelable dialog whose only button exits the process. The
        // dialog runs inline on the UI thread, or is posted when the call comes from another
        // thread. The handler returns null in every case.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("CheckIllegalApp", new PlatformInterface() {
            public String PlatformFunc(String strParam, String strExtra) {
                if (isRunningIllegalApp(strParam)) {
                    if (isInUIThread()) {
                        FindIllegalAppHandler.run();
                        return null;
                    }
                    runOnUiThread(FindIllegalAppHandler);
                }
                return null;
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetDefaultLigt", new PlatformInterface() {
            public String PlatformFunc(String strParam, String strExtra) {
                try {
                    // The JSON field defaultl is read on a 0–255 scale and divided by 255f; for
                    // example, 255 gives 1.0 and 128 gives about 0.502. On a parse failure
                    // sysLight keeps its previous value, yet the handler still returns "yes".
                    JSONObject json = new JSONObject(strParam);
                    sysLight = (json.getInt("defaultl") / 255f);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "yes";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNotchLength", new PlatformInterface() {
            public String PlatformFunc(String strFunc, String strParam) {
                return String.valueOf(sNotchLengthFloat);
            }
        });
    }

    /**
     * Compares the current thread with the thread recorded in onCreate. The dialog and alert
     * methods use it to choose between running inline and posting with runOnUiThread.
     */
    public boolean isInUIThread() {
        return (m_uiThread == Thread.currentThread());
    }

    public String getOsType() {
        return Unity3DHelper.getDeviceId();
    }

    public String GetSignalId() {
        return Unity3DHelper.GetSingalDeviceid();
    }

    public String getDeviceModel() {
        return Unity3DHelper.getDeviceModelWithManu();
    }

    public void DoGetRequest(String url) {
        Log.i(TAG, "DoGetRequest url = " + url);
        DoNetRequest.DoGetRequest(url);
    }

    public void OpenLogin() {
        PlatformHelper.openLogin();
    }

    public void OpenYYBLogin(int loginType) {
        PlatformHelper.openYYBLogin(loginType);
    }

    public void Logout(String extraData) {
        PlatformHelper.logout(extraData);
    }

    public void SendStatistic(final String eventId, final String param) {
        PlatformHelper.sendSDKStatistic(eventId, param);
    }

    public void OpenUserPanel() {
        PlatformHelper.openUserPanel();
    }

    /**
     * Forwards all sixteen order parameters to PlatformHelper.openPay unchanged and in the same
     * order. A new parameter has to be added at the same position in both signatures.
     */
    public void OpenPay(int amount, int channelType, int serviceType, int payChannel, int currency, int useYYB, String out_trade_no, String productName, String productDesc, String bundleId, float amount_multi_rate, String order_info, String extra, String tradeType, String billingCycle, String expParam) {
        PlatformHelper.openPay(amount, channelType, serviceType, payChannel, currency, useYYB, out_trade_no, productName, productDesc, bundleId, amount_multi_rate, order_info, extra, tradeType, billingCycle, expParam);
    }

    public void setUserInfo(int roleId, int roleLevel, int vipLevel, String vipOverdTime, String roleName, String serverId, String balance, int vipLevelEffect, String extra) {
        PlatformHelper.setUserInfo(roleId, roleLevel, vipLevel, vipOverdTime, roleName, serverId, balance, vipLevelEffect, extra);
    }

    public String getChannelId() {
        return PlatformHelper.getChannelId();
    }

    /**
     * startActivity only queues the relaunch with CLEAR_TOP. System.exit(0) then ends the current
     * process at once, so any code after startActivity in this instance never runs.
     */
    public void RebootApplication() {
        Context context = getBaseContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        System.exit(0);
    }

    /**
     * Handles the back key and game-requested exits in priority order. An SDK that owns the exit
     * flow runs it and tells the game QuitGame when it finishes. Otherwise, if the delegation's
     * exit_flag is set, the script's exit_game is called. Otherwise the local confirmation dialog
     * is shown on the UI thread.
     */
    public void exitDialog() {
        Log.i(TAG, "exitDialog");
        if (PlatformHelper.isSdkExit()) {
            PlatformHelper.doSdkQuit(new Runnable() {
                public void run() {
                    CallbackToGame.send("QuitGame", "quit");
                }
            });
        } else if (PlatformInterfaceDelegation.exit_flag) {
            PlatformInterfaceManager.Instance().CallScriptFunc("exit_game", "");
        } else if (isInUIThread()) {
            exitDialogHandler.run();
        } else {
            runOnUiThread(exitDialogHandler);
        }
    }

    public void scheduleNotification(int Id, int delay, String content, String detail, int tag) {
        // The delay is multiplied by 60 before it reaches the helper; for example, a delay of 5 is
        // passed as 300. Id and tag are not used.
        mNotificationHelper.sendNotification(content, detail, delay * 60);
    }

    public void unscheduleNotification(int Id) {
        // The Id is ignored, so this cancels the same alarm that unscheduleAllNotifications
        // cancels.
        mNotificationHelper.cancelAlarm();
    }

    public void unscheduleAllNotifications() {
        mNotificationHelper.cancelAlarm();
    }

    public void TakePhoto(String value) {
        Log.i(TAG, "takePhoto begin and type = " + value);
        // The picker activity receives the requested type as its "type" extra. The result is
        // handled inside ImagePicker, not in onActivityResult here.
        Intent intentnew = new Intent(mContext, ImagePicker.class);
        intentnew.putExtra("type", value);
        this.startActivity(intentnew);
    }

    public void openPhotoLibrary() {
        Log.i(TAG, "openPhotoLibrary");
        ImagePickerHelper.openPhotoLibrary();
    }

    public void openCamera() {
        Log.i(TAG, "openCamera");
        ImagePickerHelper.openCamera();
    }

    public boolean resizeJpegImage(String pOriImg, String pDstImg,
                                   int nMaxWidth, int nMaxHeight, int nQuality) {
        Log.i(TAG, "resizeJpegImage");
        Log.i(TAG, pOriImg + "   " + pDstImg);
        return ImagePickerHelper.resizeJpegImage(pOriImg,pDstImg,nMaxWidth,nMaxHeight,nQuality);
    }

    public void VoiceSetPath(String sPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, RECORD_AUDIO is requested when it has not been granted. The
            // request is asynchronous, so SetPath below runs immediately, whether or not the user
            // later grants it.
            int ret = mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            Log.i(TAG, "VoiceSetPath checkSelfPermission ret:" + ret);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "VoiceSetPath request permission RECORD_AUDIO");
                ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONECODE);
            }
        }
        IflytekSoundRecorderHelper.SetPath(sPath);
    }

    public void VoiceStart() {
        IflytekSoundRecorderHelper.VoiceStart();
    }

    public void VoiceStop() {
        IflytekSoundRecorderHelper.VoiceStop();
    }

    public void SetVoiceUseOpencoreCodec(boolean bEnable) {
        // Sets the static flag that the recorder helper reads when it encodes. It takes effect for
        // recordings started after this call.
        IflytekSoundRecorderHelper.isUseOpencore = bEnable;
    }

    public void VoiceCancel() {
        IflytekSoundRecorderHelper.VoiceCancel();
    }

    public void startRecord(String recordId) {
        SoundRecorderHelper.startRecord(recordId);
    }

    public void stopRecord() {
        SoundRecorderHelper.stopRecord();
    }

    public void playRecord(String recordId, String localPath) {
        SoundRecorderHelper.playRecord(recordId, localPath);
    }

    public void endRecord() {
        SoundRecorderHelper.endRecord();
    }

    public void startUpdatingLocation() {
        LocationHelper.startUpdatingLocation();
    }

    public void stopUpdatingLocation() {
        LocationHelper.stopUpdatingLocation();
    }

    public double getLatitude() {
        return LocationHelper.getLatitude();
    }

    public double getLongitude() {
        return LocationHelper.getLongitude();
    }

    public boolean isPendingUpdate() {
        return LocationHelper.isPendingUpdate();
    }

    public void setPendingUpdate(boolean b) {
        LocationHelper.setPendingUpdate(b);
    }

    public double calcGPSDistance(float srcLatitude, float srcLongitude, float dstLatitutde, float dstLongitude) {
        return LocationHelper.calcGPSDistance(srcLatitude, srcLongitude, dstLatitutde, dstLongitude);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker's two request codes go to it; every other code goes to the platform
        // SDK. New request codes must not reuse these two.
        if (requestCode == ImagePickerHelper.REQUEST_PHOTO_LIBRARY || requestCode == ImagePickerHelper.REQUEST_CAMERA) {
            Log.i(TAG, ">>>>> onActivityResult" + requestCode + " " + resultCode);
            ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
        } else {
            PlatformHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public int getNumberOfCPUCores() {
        return Unity3DHelper.getNumberOfCPUCores();
    }

    public int getCPUMaxFreqKHz() {
        return Unity3DHelper.getCPUMaxFreqKHz();
    }

    public long getNativeHeapAllocateSize() {
        return Unity3DHelper.getNativeHeapAllocateSize();
    }

    public long getNativeHeapSize() {
        return Unity3DHelper.getNativeHeapSize();
    }

    public long getNativeHeapFreeSize() {
        return Unity3DHelper.getNativeHeapFreeSize();
    }

    public String getSdcardRootPath() {
        return Unity3DHelper.getSdcardRootPath();
    }

    public byte[] readBytesFromAssets(String filePath) {
        return Unity3DHelper.readBytesFromAssets(filePath);
    }

    public long getSDCardAvailaleSize() {
        return Unity3DHelper.getSDCardAvailaleSize();
    }

    public boolean checkSDCardUsable() {
        return Unity3DHelper.checkSDCardUsable();
    }

    public long getVailMemory() {
        return Unity3DHelper.getVailMemory();
    }

    public boolean exportResourceFile2OtherPath(String relativeResPath, String relativeOutputPath, boolean override) {
        return Unity3DHelper.exportResourceFile2OtherPath(relativeResPath, relativeOutputPath, override);
    }

    public boolean exportResourceFile(String relativeResPath, boolean override) {
        return Unity3DHelper.exportResourceFile(relativeResPath, override);
    }

    public boolean exportResourceDirectory(String relativeResPath, boolean override) {
        return Unity3DHelper.exportResourceDirectory(relativeResPath, override);
    }

    public String[] getPakFiles(String dirname) {
        // A trailing slash is removed first; for example, "/sdcard/game/res/" becomes
        // "/sdcard/game/res".
        if (dirname.endsWith("/")) {
            dirname = dirname.substring(0, dirname.lastIndexOf('/'));
        }

        AssetManager asm = mContext.getResources().getAssets();

        try {
            // The SD card root is stripped to get a path relative to the assets. replaceAll treats
            // getSdcardRootPath() as a regular expression and removes every match, not only a
            // leading one.
            String relativeResPath = dirname.replaceAll(getSdcardRootPath(), "");
            // Only dot-free paths, or paths whose only dot is at index 0, are listed as asset
            // directories. For example, "res/ui" is listed, while "res/a.pak" falls through and
            // returns null. An IOException also returns null.
            if (relativeResPath.lastIndexOf('.') <= 0) {
                return asm.list(relativeResPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public float getScreenWidth() {
        return Unity3DHelper.getScreenWidth();
    }

    public float getScreenHeight() {
        return Unity3DHelper.getScreenHeight();
    }

    public float getScreenMetricsWidth() {
        return Unity3DHelper.getScreenMetricsWidth();
    }

    public float getScreenMetricsHeight() {
        return Unity3DHelper.getScreenMetricsHeight();
    }

    public float gettInches() {
        return Unity3DHelper.getScreenInches();
    }

    public int getDPI() {
        return Unity3DHelper.getDPI();
    }

    public String getLocalIpAddress() {
        return Unity3DHelper.getLocalIpAddress();
    }

    public String getMacAddress() {
        return Unity3DHelper.getMacAddress();
    }

    public void openLink(String url) {
        Unity3DHelper.openLink(url);
    }

    public boolean isWifiConnected() {
        return Unity3DHelper.isWifiConnected();
    }

    public boolean is3GConnected() {
        return Unity3DHelper.is3GConnected();
    }

    public boolean is2GConnected() {
        return Unity3DHelper.is2GConnected();
    }

    public boolean is4GConnected() {
        return Unity3DHelper.is4GConnected();
    }

    public boolean isInternetConnected() {
        return Unity3DHelper.isInternetConnected();
    }

    public String getSdkVersion() {
        return Unity3DHelper.getSdkVersion();
    }

    public String getLocalLanguage() {
        return Unity3DHelper.getLocalLanguage();
    }

    public void saveLanguage(String lang) {
        Unity3DHelper.saveLanguage(lang);
    }

    public void restartApp() {
        Unity3DHelper.restartApp();
    }

    public String getAndroidVersion() {
        return Unity3DHelper.getAndroidVersion();
    }

    public boolean IsFileExist(String filePath) {
        // Returns File.exists() for the path. If an exception is thrown, such as the
        // NullPointerException that File raises for a null path, the method returns false instead.
        boolean ret = false;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception e) {
            return ret;
        }

        return ret;
    }

    // 平台相关方法下放到这里, 提高可拓展性
    public String CallPlatformFunc(String funcName, String jsonData, String extra) {
        Log.i(TAG, "Game Call Platform Func: " + funcName + ", data: " + jsonData);
        // Hands the call to the handler registered under funcName in onCreate, and passes its
        // string result straight back to the game.
        return PlatformInterfaceManager.Instance().CallPlatformFunc(funcName, jsonData, extra);
    }

    public String getPkgName() {
        // The package name comes from the PackageInfo of this package, so on success it matches
        // getPackageName(). It returns null only if the lookup fails.
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            String pkg;
            if ((pkg = pi.packageName) != null) {
                return pkg;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPackageVersion() {
        // Same lookup as the GetVersion handler, but it returns the fixed string "getVersionFaild"
        // instead of null when the version name is unavailable.
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            String version;
            if ((version = pi.versionName) != null) {
                return version;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "getVersionFaild";
    }

    public void showProgress(String tips) {
        Unity3DHelper.showProgress(tips);
    }

    public void closeProgress() {
        Unity3DHelper.closeProgress();
    }


    public String getManufacturer() {
        return Build.MANUFACTURER;
    }


    @Override
    protected void onStart() {
        Log.i(TAG, "OnStart");
        // Each lifecycle callback calls super first, then notifies the game, then notifies the
        // platform SDK. Keep this order when adding new callbacks so the game sees events before
        // the SDK reacts.
        super.onStart();
        CallbackToGame.send("OnStart", "");
        PlatformHelper.onStart();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "OnPause");
        super.onPause();
        CallbackToGame.send("OnPause", "");
        PlatformHelper.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "OnStop");
        super.onStop();
        CallbackToGame.send("OnStop", "");
        PlatformHelper.onStop();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "OnRestart");
        super.onRestart();
        CallbackToGame.send("OnRestart", "");
        PlatformHelper.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The latest focus state is stored so that onResume can tell whether the window already
        // has focus.
        m_hasFocus = hasFocus;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "OnResume");
        super.onResume();
        CallbackToGame.send("OnResume", "");

        // without window focus, pass a focus gain and the current state on to the player
        if (!this.m_hasFocus) {
            // When the window lacks focus at resume, the base class receives a gain of focus and
            // then the stored false. The local field itself is not changed by this replay.
            super.onWindowFocusChanged(true);
            super.onWindowFocusChanged(m_hasFocus);
        }

        // The platform SDK is told about the resume only after the game event and the focus replay
        // above.
        PlatformHelper.onResume();
    }

    public void copyToClipBoard(final String text) {
        Log.i(TAG, "copyToClipBoard text = " + text);
        // Posted to the UI thread before the clipboard is written. The method returns before the
        // text has actually been copied.
        runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setText(text);
            }
        });
    }

    public String getTextFormClipBoard() {
        Log.i(TAG, "getTextFormClipBoard");
        ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        boolean isEmpty = !manager.hasPrimaryClip();
        // An empty clipboard shows a toast and returns null. Otherwise the text of every clip item
        // is concatenated in order; for example, items "ab" and "cd" give "abcd". Non-text items
        // are converted with coerceToText.
        if (isEmpty) {
            Toast.makeText(mContext, getString(ResUtil.getString(mContext, "x3dgameactivity_clipboard")), Toast.LENGTH_SHORT).show();
            return null;
        } else {
            String content = "";
            ClipData clipData = manager.getPrimaryClip();
            int itemCount = clipData.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                ClipData.Item item = clipData.getItemAt(i);
                content += item.coerceToText(mContext);
            }
            return content;
        }
    }

    public int GetBatteryLevel() {
        return Unity3DHelper.getLevel();
    }

    public void popUpdateAlertView(final String title, final String message, final String okString, final String cancelString, final String url) {
        // Shows the update alert inline when already on the UI thread, otherwise posts it. The
        // arguments are final so the posted Runnable can capture them.
        if (isInUIThread()) {
            Unity3DHelper.popUpdateAlertView(title, message, okString, cancelString, url);
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Unity3DHelper.popUpdateAlertView(title, message, okString, cancelString, url);
                }
            });
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to exitDialog, so the activity is never finished by
        // the default back handling. All other keys go to the Unity player.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The receiver is unregistered before super.onDestroy and set to null, then the platform
        // SDK is shut down.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        PlatformHelper.exit();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    private String IsServiceWork(Context context, String className) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every running service, passing Integer.MAX_VALUE as the limit. The method
        // returns "true" only for a service with this app's uid whose class name matches exactly,
        // and "false" otherwise, including when the list is empty.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService.size() <= 0) {
            return "false";
        }
        int uid = android.os.Process.myUid();
        for (int i = 0; i < runningService.size(); i++) {
            String runClassName = runningService.get(i).service.getClassName();
            if (runningService.get(i).uid == uid && runClassName.equals(className)) {
                return "true";
            }
        }
        return "false";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformHelper.onNewIntent(intent);
    }


    public void updatePhoto_old(String contentUrl) {
        Log.i(TAG, "updatephoto : " + contentUrl);
        // getDiskBitmap deletes the source file after decoding it, so the image survives only
        // through the MediaStore insert below.
        Bitmap photo = getDiskBitmap(contentUrl);
        if (photo != null) {
            ContentResolver cr = mContext.getContentResolver();
            // The decoded bitmap is inserted into the MediaStore, and the returned URI string is
            // then broadcast for a media scan.
            String value = MediaStore.Images.Media.insertImage(cr, photo, "myPhoto", "");
            Log.i(TAG, "save to library url : " + value);

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse(value);
            mediaScanIntent.setData(contentUri);
            mContext.sendBroadcast(mediaScanIntent);
            Toast.makeText(mContext, getString(ResUtil.getString(mContext, "x3dgameactivity_screenshot")), Toast.LENGTH_SHORT).show();
        }
    }

    private String getFileName(String path) {
        // Returns the text between the last '/' and the last '.'; for example, "/a/b/shot.png"
        // gives "shot". The method returns an empty string when either character is missing.
        int start = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return path.substring(start + 1, end);
        } else {
            return "";
        }
    }

    public void updatePhoto(final String contentUrl) {

        // On API 23 and above without WRITE_EXTERNAL_STORAGE, it only requests the permission and
        // returns without copying. The game has to call again after the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }
        }
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    File f = new File(contentUrl);
                    if (f.exists()) {
                        // Copies go to examplestudio/pictures on external storage, and the folder
                        // is created on first use.
                        File folder = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/examplestudio/pictures");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        // The file name is a fourteen-digit timestamp that runs from year to
                        // second. Two saves in the same second get the same name, and the second
                        // save overwrites the first.
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
                                Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                        // The bytes are copied unchanged in 1024-byte chunks, so the .png
                        // extension holds whatever format the source file had.
                        String url = Environment.getExternalStorageDirectory().getCanonicalPath() + "/examplestudio/pictures/" + timeStamp + ".png";

                        try (FileInputStream fis = new FileInputStream(contentUrl);
                             FileOutputStream fos = new FileOutputStream(url)) {
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int count = fis.read(buffer);
                                if (-1 == count) {
                                    break;
                                } else {
                                    fos.write(buffer, 0, count);
                                }
                            }
                            fos.flush();
                        }

                        // 通知图库更新
                        Uri contentUri = Uri.fromFile(new File(url));
                        Log.i(TAG, "contentUri: " + contentUri);
                        if (contentUri == null) {
                            Log.e(TAG, "contentUri == null");
                            updatePhoto_old(contentUrl);
                        } else {
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                            Toast.makeText(mContext, getString(ResUtil.getString(mContext, "x3dgameactivity_screenshot")) + url, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Log.e(TAG, "updatePhoto file not found = " + contentUrl);
                    }

                } catch (Exception e) {
                    Toast.makeText(mContext, getString(ResUtil.getString(mContext, "x3dgameactivity_screenshot_fail")), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    private String getFilePathByContentResolver(Context context, Uri uri) {
        // A null uri returns null, and a null cursor throws IllegalArgumentException. Only a
        // result with exactly one row yields the DATA column path; any other count returns null.
        // The cursor is closed in the finally block on every path.
        if (null == uri) {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;
        if (c == null) {
            throw new IllegalArgumentException(
                    "Query on " + uri + " returns null result.");
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
            } else {
                filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            }
        } finally {
            c.close();
        }
        return filePath;
    }

    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                // The file is deleted even when decodeFile returns null, so a file that cannot be
                // decoded is also lost.
                bitmap = BitmapFactory.decodeFile(pathString);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void OpenBowser(String data) {
        Log.i(TAG, "openBrowser url = " + data);
        // The URL travels to WebViewHelper as its "url" extra. Only startActivity is posted to the
        // UI thread.
        final Intent intent = new Intent(X3DGameActivity.this, WebViewHelper.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("url", data);
        intent.putExtras(mBundle);
        runOnUiThread(new Runnable() {
            public void run() {
                startActivity(intent);
            }
        });
    }


    /**
     * Built at construction time, but it reads mContext only when run, which is after onCreate has
     * set it. "Sure" sends QuitGame to the game and then exits the process; "Cancel" only
     * dismisses the dialog.
     */
    private Runnable exitDialogHandler = new Runnable() {
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(ResUtil.getString(mContext, "x3dgameactivity_ifsurequit")));
            builder.setTitle(getString(ResUtil.getString(mContext, "x3dgameactivity_tips")));
            builder.setPositiveButton(getString(ResUtil.getString(mContext, "x3dgameactivity_sure")),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Log.i(TAG, "GameMain -- > QuitGame");
                            CallbackToGame.send("QuitGame", "quit");
                            System.exit(0);
                        }
                    });
            builder.setNegativeButton(getString(ResUtil.getString(mContext, "x3dgameactivity_cancel")),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    };

    /**
     * Starts as false, so a resume before any focus change triggers the focus replay in onResume.
     */
    private boolean m_hasFocus = false;

    public boolean isRunningIllegalApp(String param) {
        // The parameter is a '#'-separated list of name fragments. Each fragment is compared as a
        // substring against every running app process name and the process of up to 64 running
        // services.
        String[] illeaglApps = param.split("#");

        if (illeaglApps.length > 0) {
            try {
                ArrayList<String> runningProcess = new ArrayList<String>();
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
                if (processInfoList != null) {
                    for (int i = 0; i < processInfoList.size(); i++) {
                        ActivityManager.RunningAppProcessInfo appprocess = processInfoList.get(i);
                        String p = appprocess.processName;
                        runningProcess.add(p);
                        Log.i(TAG, "runningProcess : " + p);
                    }
                }

                List<ActivityManager.RunningServiceInfo> serviceInfoList = manager.getRunningServices(64);
                if (serviceInfoList != null) {
                    for (int i = 0; i < serviceInfoList.size(); i++) {
                        ActivityManager.RunningServiceInfo rs = serviceInfoList.get(i);
                        String p = rs.process;
                        runningProcess.add(p);
                        Log.i(TAG, "runningService : " + p);
                    }
                }
                boolean find = false;
                for (String name : illeaglApps) {
                    for (int i = 0; i < runningProcess.size(); i++) {
                        String process = runningProcess.get(i);
                        // A fragment is reported to the script through CatchIllegalApp at most
                        // once, since the break stops the inner loop. Other fragments are still
                        // checked. Example: with "abc#xyz" and a process "com.abc.tool",
                        // CatchIllegalApp("abc") is called and the method returns true.
                        if (process.contains(name)) {
                            find = true;
                            PlatformInterfaceManager.Instance().CallScriptFunc("CatchIllegalApp", name);
                            break;
                        }
                    }
                }
                return find;
            } catch (Exception e) {
                // Any exception while querying the ActivityManager is logged and counted as no
                // match.
                Log.e(TAG, "isRunningIllegalApp error : " + Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        return false;
    }

    public boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Returns true when the FLAG_DEBUGGABLE bit is set in the application flags.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    private Runnable FindIllegalAppHandler = new Runnable() {
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(ResUtil.getString(mContext, "x3dgameactivity_checkcheat")));
            // The dialog cannot be cancelled, and its only button exits the process.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(ResUtil.getString(mContext, "x3dgameactivity_sure")),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
            builder.create().show();
        }
    };

    public String qdkeyboardGetText() {
        return qdKeyBoardHelper.getInstance().GetText();
    }

    public void qdkeyboardSetText(String text) {
        qdKeyBoardHelper.getInstance().SetText(text);
    }

    public boolean qdkeyboardIsActive() {
        return qdKeyBoardHelper.getInstance().IsActive();
    }

    public boolean qdkeyboardIsDone(){
        // Always returns false, without asking the keyboard helper.
        return false;
    }

    public void qdkeyboardSetActive(boolean active) {
        qdKeyBoardHelper.getInstance().SetActive(active);
    }

    public int qdKeyboardGetHeight()
    {
        return qdKeyBoardHelper.getInstance().GetHeight();
    }

    protected void showSoftInput(String text, int keyboardType, boolean multiLine, boolean autocorrection, boolean immediately, boolean autoCapitalization, String actionTitle, int maxLength)
    {
        // Forwards all eight keyboard options to the helper unchanged and in the same order.
        qdKeyBoardHelper.getInstance().qdKeyBoardOpen(text,keyboardType,multiLine,autocorrection,immediately, autoCapitalization, actionTitle, maxLength);
    }

    public void openvideo(String videopath) {
        Intent intent = new Intent();
        intent.putExtra("videopath", videopath);
        // NEW_TASK and NO_ANIMATION are added before the player activity is started, so the player
        // opens without a transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(X3DGameActivity.this, VideoSystemPlayer.class);
        X3DGameActivity.this.startActivity(intent);
    }

    private void setDialogBackground() {
        final BackDialog backDialog = new BackDialog();
        Bundle bundle = new Bundle();
        // The package name is passed to the dialog as its "packname" argument.
        bundle.putString("packname", getPackageName());
        backDialog.setArguments(bundle);
        backDialog.show(getFragmentManager(), "BackgroundDialog");
        final Timer t = new Timer();
        // The Timer runs on its own thread. It uses dismissAllowingStateLoss so the dismissal does
        // not throw if the activity state has already been saved. t.cancel() ends the timer thread
        // after its single run.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                backDialog.dismissAllowingStateLoss();
                t.cancel();
            }
        }, 5000);
    }

    public void ScreenCaptureInit() {
        final int frameRate = 135;
        // Capture setup is posted to the UI thread with a fixed value, so this method returns
        // before setup has finished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenCaptureForUnity.ScreenCaptureInit(frameRate);
            }
        });
    }

    public void ScreenCapture(final String savaPath, final int saveQuality) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked on the UI thread when the posted task runs. If capture is
                // not ready, only an error is logged, and the caller is not told that no file was
                // written.
                if (isScreenCaptureReady()) {
                    ScreenCaptureForUnity.ScreenCapture(savaPath, saveQuality);
                } else {
                    Log.e(TAG, "isScreenCaptureReady false");
                }
            }
        });
    }

    public boolean isScreenCaptureReady() {
        return  ScreenCaptureForUnity.isReady();
    }

    public void ZipFolder(String foldPath, String zipPathName) {
        try {
            // Failures are printed and swallowed, so the caller cannot tell whether the archive
            // was written.
            ZipUtils.ZipFolder(foldPath, zipPathName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVideoState() {
        return 4;
    }

    public void openCrashReport(){
    }

    public void readyForNotificationService() {
    }
}
