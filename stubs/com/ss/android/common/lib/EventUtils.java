/*
 * Stand-in for the ByteDance applog analytics library's event calls (not served here): each event
 * and its values are recorded in TeaAgent's SharedPreferences file "applog_stats".
 */
package com.ss.android.common.lib;

import android.content.SharedPreferences;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {
    private static final String TAG = "EventUtils";

    public static void setRegister(String method, boolean isSuccess) {
        SharedPreferences sp = TeaAgent.stats();
        if (sp == null) {
            Log.w(TAG, "setRegister before TeaAgent.init");
            return;
        }
        sp.edit()
                .putString("last_event", "register")
                .putString("register_method", method)
                .putBoolean("register_success", isSuccess)
                .apply();
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        SharedPreferences sp = TeaAgent.stats();
        if (sp == null) {
            Log.w(TAG, "setPurchase before TeaAgent.init");
            return;
        }
        SharedPreferences.Editor e = sp.edit()
                .putString("last_event", "purchase")
                .putInt("purchase_amount", currencyAmount)
                .putInt("purchase_content_number", contentNumber)
                .putBoolean("purchase_success", isSuccess);
        if (isSuccess) {
            e.putInt("purchase_count", sp.getInt("purchase_count", 0) + 1)
                    .putLong("purchase_total", sp.getLong("purchase_total", 0) + currencyAmount);
        }
        e.apply();
    }
}
