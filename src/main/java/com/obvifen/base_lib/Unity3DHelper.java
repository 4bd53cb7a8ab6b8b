/*
 * Answers the game's queries about the device, screen, network and storage, copies packed assets
 * out to files, and shows link, progress and update dialogs. Every method that touches the system
 * goes through the activity stored by init, so init must run before those calls. Settings that
 * outlive the process, the chosen language and a generated device id, are kept in one private
 * SharedPreferences file. copy is the shared stream pump for the asset reading and export methods
 * and for ImagePickerHelper.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, screen, network, storage, language and small UI services for the game. All static;
 * init(Activity) first.
 */
public class Unity3DHelper {
    private static final String TAG = "Unity3DHelper";
    /**
     * Name of the private preferences file holding both keys below; changing it or a key loses the
     * saved language and the generated id.
     */
    private static final String PREFS = "unity3d_helper";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_SINGLE_ID = "single_device_id";

    private static Activity sActivity;
    /**
     * The single progress dialog, touched only inside runOnUiThread tasks; null when closed or
     * never shown.
     */
    private static ProgressDialog sProgress;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    private static SharedPreferences prefs() {
        return sActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- language ----

    /** The saved language tag, else the system's (e.g. "zh-CN"). */
    @SuppressWarnings("deprecation")
    public static String getLocalLanguage() {
        // A saved tag wins over the system locale, so a language chosen in the game survives
        // restarts.
        String lang = prefs().getString(KEY_LANGUAGE, null);
        if (lang != null) {
            return lang;
        }
        // Resources.getSystem gives the device's locale, not one set on the activity by
        // setLanguage.
        return Resources.getSystem().getConfiguration().locale.toLanguageTag();
    }

    public static void saveLanguage(String lang) {
        // apply writes to disk in the background; a getLocalLanguage right after still sees the
        // value through the in-memory preferences.
        prefs().edit().putString(KEY_LANGUAGE, lang).apply();
    }

    /** Applies the language to the activity's resources; returns the activity. */
    @SuppressWarnings("deprecation")
    public static Context setLanguage(String lang) {
        // Null or empty leaves the resources as they are and just returns the activity.
        if (lang != null && !lang.isEmpty()) {
            Locale locale = Locale.forLanguageTag(lang);
            Resources res = sActivity.getResources();
            // A copy of the current configuration is changed and pushed back, so fields other than
            // the locale keep their values.
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            // Text already on screen keeps its old language until it is loaded again, e.g. after
            // restartApp.
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return sActivity;
    }

    /** Starts the app again from its launch intent, in a fresh task. */
    public static void restartApp() {
        Intent intent = sActivity.getPackageManager().getLaunchIntentForPackage(sActivity.getPackageName());
        if (intent == null) {
            Log.e(TAG, "restartApp: no launch intent");
            return;
        }
        // NEW_TASK together with CLEAR_TASK removes the current task's activities before the
        // launch activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sActivity.startActivity(intent);
    }

    // ---- device ----

    public static String getDeviceId() {
        // ANDROID_ID from the system settings; unlike GetSingalDeviceid it is not stored by this
        // class.
        return Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** An id made on the first call and kept, so every call gives the same one. */
    public static synchronized String GetSingalDeviceid() {
        // synchronized so two first calls cannot each make and store a different id.
        String id = prefs().getString(KEY_SINGLE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is handed out.
            prefs().edit().putString(KEY_SINGLE_ID, id).commit();
        }
        return id;
    }

    public static String getDeviceModelWithManu() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getNumberOfCPUCores() {
        // Counts the processors available to the VM at the moment of the call.
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest cpuinfo_max_freq of the CPUs, -1 when none can be read. */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        // The children of this folder include cpu0, cpu1 and so on, but also entries such as
        // cpufreq and cpuidle.
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles();
        if (cpus == null) {
            return max;
        }
        for (File cpu : cpus) {
            // Only "cpu" followed by digits passes, e.g. cpu0 or cpu12.
            if (!cpu.getName().matches("cpu\\d+")) {
                continue;
            }
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File(cpu, "cpufreq/cpuinfo_max_freq")));
                try {
                    // The file holds one number in kHz; with cpu0 at 1800000 and cpu4 at 2400000
                    // the result is 2400000. A missing file or an empty first line throws, and
                    // that CPU is skipped.
                    max = Math.max(max, Integer.parseInt(reader.readLine().trim()));
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                // this CPU's frequency is not readable
            }
        }
        return max;
    }

    public static long getNativeHeapAllocateSize() {
        return Debug.getNativeHeapAllocatedSize();
    }

    public static long getNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }

    public static long getNativeHeapFreeSize() {
        return Debug.getNativeHeapFreeSize();
    }

    /** Available memory in bytes. */
    public static long getVailMemory() {
        ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Battery level in percent, as last reported to BatteryReceiver. */
    public static int getLevel() {
        return BatteryReceiver.sLevel;
    }

    // ---- screen ----

    @SuppressWarnings("deprecation")
    private static Point windowSize() {
        Point size = new Point();
        sActivity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static float getScreenWidth() {
        return windowSize().x;
    }

    public static float getScreenHeight() {
        return windowSize().y;
    }

    public static float getScreenMetricsWidth() {
        return sActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenMetricsHeight() {
        return sActivity.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen diagonal in inches. */
    public static float getScreenInches() {
        DisplayMetrics dm = sActivity.getResources().getDisplayMetrics();
        // Pixels over dots per inch along each axis: e.g. 1080 x 2340 at 400 dpi gives 2.7 and
        // 5.85 inches, so the diagonal is about 6.44.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(w * w + h * h);
    }

    public static int getDPI() {
        return sActivity.getResources().getDisplayMetrics().densityDpi;
    }

    // ---- network ----

    /** The first non-loopback IPv4 address, "" when there is none. */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are visited in the order the system lists them, so the
            // first match wins when several networks are up; any exception gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // Skips loopback addresses and every IPv6 address.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocalIpAddress", e);
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    public static String getMacAddress() {
        WifiManager wm = (WifiManager) sActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager or no connection info gives an empty string.
        android.net.wifi.WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so every check below sees
        // only live connections.
        return info != null && info.isConnected() ? info : null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean is2GConnected() {
        return mobileGeneration() == 2;
    }

    public static boolean is3GConnected() {
        return mobileGeneration() == 3;
    }

    public static boolean is4GConnected() {
        return mobileGeneration() == 4;
    }

    public static boolean isInternetConnected() {
        // True for any connected network type: Wi-Fi, mobile or other.
        return activeNetwork() != null;
    }

    /** 2, 3 or 4 for a connected mobile network of that generation, 0 otherwise. */
    @SuppressWarnings("deprecation")
    private static int mobileGeneration() {
        NetworkInfo info = activeNetwork();
        // Wi-Fi or any other non-mobile network gives 0 even when connected.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // The subtype picks the generation, e.g. HSPA gives 3 and LTE gives 4; any subtype not
        // listed falls to default and gives 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }

    // ---- storage and assets ----

    /** The folder the game keeps its resources in (the app's external files folder), ending in '/'. */
    public static String getSdcardRootPath() {
        File dir = sActivity.getExternalFilesDir(null);
        // Without external storage the internal files folder is used, so the path still ends in
        // '/'.
        if (dir == null) {
            dir = sActivity.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /** Free bytes in the root folder. */
    public static long getSDCardAvailaleSize() {
        // StatFs reads the file system that holds the root folder, so this follows the same
        // fallback.
        return new StatFs(getSdcardRootPath()).getAvailableBytes();
    }

    public static boolean checkSDCardUsable() {
        // Checks the shared external storage state, not the folder returned by getSdcardRootPath.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The asset's bytes, null when it is absent. */
    public static byte[] readBytesFromAssets(String path) {
        try {
            // AssetManager.open throws IOException for a missing path, which becomes null below.
            InputStream in = sActivity.getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "readBytesFromAssets no asset " + path);
            return null;
        }
    }

    /** Copies the asset to the root folder under the same relative path. */
    public static boolean exportResourceFile(String relativeResPath, boolean override) {
        // Plain concatenation works because the root path ends in '/': e.g. "a/b.png" goes to
        // <root>a/b.png.
        return exportAsset(relativeResPath, new File(getSdcardRootPath() + relativeResPath), override);
    }

    /** Copies the asset to the root folder under relativeOutputPath, keeping its relative path. */
    public static boolean exportResourceFile2OtherPath(String relativeResPath, String relativeOutputPath, boolean override) {
        // E.g. relativeResPath "a/b.png" with relativeOutputPath "out" gives <root>out/a/b.png.
        return exportAsset(relativeResPath, new File(new File(getSdcardRootPath(), relativeOutputPath), relativeResPath), override);
    }

    /** Copies the asset folder, recursively, to the root folder under the same relative path. */
    public static boolean exportResourceDirectory(String relativeResPath, boolean override) {
        try {
            // An asset file, or a path that does not exist, lists as empty and is exported as a
            // single file; a missing one then fails in exportAsset.
            String[] names = sActivity.getAssets().list(relativeResPath);
            if (names == null || names.length == 0) {
                return exportResourceFile(relativeResPath, override);
            }
            boolean ok = true;
            for (String name : names) {
                // &= keeps going after a failure so every entry is still tried, and the result is
                // false if any one failed; e.g. "data" holding x.txt recurses into data/x.txt,
                // which is exported as a file.
                ok &= exportResourceDirectory(relativeResPath + "/" + name, override);
            }
            return ok;
        } catch (IOException e) {
            Log.e(TAG, "exportResourceDirectory " + relativeResPath, e);
            return false;
        }
    }

    /** True when out holds the asset afterwards: an existing file is kept unless override. */
    private static boolean exportAsset(String asset, File out, boolean override) {
        // An existing file counts as done, without comparing its content to the asset.
        if (out.exists() && !override) {
            return true;
        }
        AssetManager assets = sActivity.getAssets();
        try {
            InputStream in = assets.open(asset);
            try {
                // Makes the folders for nested paths; if they can't be made, FileOutputStream
                // throws and the method returns false.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(in, os);
                } finally {
                    // The nested try blocks close both streams on every way out, output first.
                    os.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "export " + asset + " to " + out, e);
            return false;
        }
    }

    /** Copies in to out; neither is closed. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    // ---- UI ----

    public static void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            sActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openLink " + url, e);
        }
    }

    @SuppressWarnings("deprecation")
    public static void showProgress(final String tips) {
        // Posted to the UI thread because the dialog must be built and shown there, while callers
        // may be on another thread.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One dialog is reused, so a second showProgress only changes its message. It
                // can't be cancelled by the user, so closeProgress is the way to dismiss it.
                if (sProgress == null) {
                    sProgress = new ProgressDialog(sActivity);
                    sProgress.setCancelable(false);
                }
                sProgress.setMessage(tips);
                sProgress.show();
            }
        });
    }

    public static void closeProgress() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sProgress != null) {
                    sProgress.dismiss();
                    // Cleared so the next showProgress builds a new dialog.
                    sProgress = null;
                }
            }
        });
    }

    /** Call on the UI thread. The ok button opens url; cancel closes the dialog. */
    public static void popUpdateAlertView(String title, String message, String ok, String cancel, final String url) {
        // The builder creates and shows the dialog on the calling thread, hence the UI thread rule
        // above.
        new AlertDialog.Builder(sActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link opens through openLink, which logs a failure to start it.
                        openLink(url);
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }
}
