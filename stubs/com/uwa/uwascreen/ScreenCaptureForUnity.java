/*
 * Stand-in for UWA's screen capture for Unity: ScreenCaptureInit makes it ready, and ScreenCapture
 * writes a JPEG of the current activity's window at the given quality.
 */
package com.uwa.uwascreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCaptureForUnity {
    private static final String TAG = "ScreenCaptureForUnity";
    private static boolean sReady = false;

    public static void ScreenCaptureInit(int frameRate) {
        Log.i(TAG, "ScreenCaptureInit frameRate=" + frameRate);
        sReady = true;
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void ScreenCapture(String path, int quality) {
        Activity activity = UnityPlayer.currentActivity;
        if (!sReady || activity == null) {
            Log.e(TAG, "ScreenCapture not ready");
            return;
        }
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "ScreenCapture " + path + ": " + e);
        }
    }
}
