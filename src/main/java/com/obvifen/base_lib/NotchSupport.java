package com.obvifen.base_lib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * On Android P and later lets the window draw into the display cutout and reports the cutout's
 * largest safe inset of top, left and right (the game runs in landscape) once the window has insets.
 */
public class NotchSupport {
    private static final NotchSupport sInstance = new NotchSupport();

    public static NotchSupport getInstance() {
        return sInstance;
    }

    public void notchsupport(Activity activity, Window window, final NotchSupportCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                DisplayCutout cutout = insets.getDisplayCutout();
                callback.cutoutLengthAndroidP(cutout == null ? 0 : Math.max(cutout.getSafeInsetTop(),
                        Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight())));
                // Reported once: the decor view handles later insets itself.
                v.setOnApplyWindowInsetsListener(null);
                return v.onApplyWindowInsets(insets);
            }
        });
    }
}
