/*
 * Stand-in for the ByteDance applog analytics library (not served here). It sends nothing: it keeps
 * its state in the SharedPreferences file "applog_stats", which the TouTiao plugin's report sends
 * along. init stores the app name, channel and aid; onResume and onPause count the sessions and
 * their time.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class TeaAgent {
    private static final String TAG = "TeaAgent";
    static final String PREFS = "applog_stats";
    private static TeaConfig config;
    private static boolean debug;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        stats().edit()
                .putString("app_name", teaConfig.appName)
                .putString("channel", teaConfig.channel)
                .putInt("aid", teaConfig.aid)
                .apply();
        log("init " + teaConfig.appName + " channel " + teaConfig.channel + " aid " + teaConfig.aid);
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    /** A session starts: counted, and its start time kept until onPause. */
    public static void onResume(Context context) {
        if (config == null) {
            Log.w(TAG, "onResume before init");
            return;
        }
        SharedPreferences sp = stats();
        sp.edit()
                .putInt("session_count", sp.getInt("session_count", 0) + 1)
                .putLong("session_start", System.currentTimeMillis())
                .apply();
        log("session " + sp.getInt("session_count", 0));
    }

    /** The session ends: its time is added to the total. */
    public static void onPause(Context context) {
        if (config == null) {
            Log.w(TAG, "onPause before init");
            return;
        }
        SharedPreferences sp = stats();
        long start = sp.getLong("session_start", 0);
        if (start == 0) {
            return;
        }
        sp.edit()
                .putLong("session_time_ms", sp.getLong("session_time_ms", 0) + System.currentTimeMillis() - start)
                .remove("session_start")
                .apply();
    }

    /** The applog_stats preferences, or null before init; EventUtils records its events there. */
    public static SharedPreferences stats() {
        return config == null ? null : config.context.getSharedPreferences(PREFS, 0);
    }

    static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
