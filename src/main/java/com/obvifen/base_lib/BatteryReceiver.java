/*
 * Turns each battery broadcast into a percentage held in a volatile static, so readers on other
 * threads see the latest value.
 */
package com.obvifen.base_lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level in percent from ACTION_BATTERY_CHANGED; Unity3DHelper.getLevel() reads it.
 */
public class BatteryReceiver extends BroadcastReceiver {
    static volatile int sLevel;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (scale > 0) {
            // Example: level 45 of scale 50 gives 90. A zero scale is skipped, which keeps the
            // last value.
            sLevel = level * 100 / scale;
        }
    }
}
