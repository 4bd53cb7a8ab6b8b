/*
 * Reads the app's own version name from the package manager.
 */
package com.obvifen.base_lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class DeviceInfoManager {
    private static final String TAG = "DeviceInfoManager";

    /** The package's versionName, null when it can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName", e);
            return null;
        }
    }
}
