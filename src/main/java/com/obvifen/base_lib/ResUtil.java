package com.obvifen.base_lib;

import android.content.Context;

/**
 * Finds resources by name in the app's package.
 */
public class ResUtil {

    /** The id of the string resource with this name, 0 when there is none. */
    public static int getString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
