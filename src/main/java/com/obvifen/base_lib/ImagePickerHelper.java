package com.obvifen.base_lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery (request code 1001) or the camera (1002) and tells the game the
 * image file's path: "OnImagePicked" with the path, "OnImagePickCancel" when the user cancels,
 * "OnImagePickFail" when no image file could be made from the result.
 */
public class ImagePickerHelper {
    private static final String TAG = "ImagePickerHelper";
    public static final int REQUEST_PHOTO_LIBRARY = 1001;
    public static final int REQUEST_CAMERA = 1002;

    private static Activity sActivity;
    private static File sCameraFile;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void openPhotoLibrary() {
        openPhotoLibrary(sActivity);
    }

    public static void openCamera() {
        openCamera(sActivity);
    }

    /** Starts the gallery pick from this activity, which gets the result. */
    static boolean openPhotoLibrary(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return start(activity, intent, REQUEST_PHOTO_LIBRARY);
    }

    /** Starts the camera from this activity, writing the photo to a file in the app's cache. */
    static boolean openCamera(Activity activity) {
        sCameraFile = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
                "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // X3DGameActivity relaxes the VM policy so that a file uri may leave the app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sCameraFile));
        return start(activity, intent, REQUEST_CAMERA);
    }

    /** False, and "OnImagePickFail" to the game, when no app handles the intent. */
    private static boolean start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app for " + intent.getAction(), e);
            CallbackToGame.send("OnImagePickFail", "");
            return false;
        }
    }

    public static void onPickFinish(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            CallbackToGame.send("OnImagePickCancel", "");
            return;
        }
        String path = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                if (sCameraFile != null && sCameraFile.exists()) {
                    path = sCameraFile.getAbsolutePath();
                }
            } else if (data != null && data.getData() != null) {
                path = toFile(data.getData());
            }
        } catch (Exception e) {
            Log.e(TAG, "onPickFinish", e);
        }
        if (path == null) {
            CallbackToGame.send("OnImagePickFail", "");
        } else {
            CallbackToGame.send("OnImagePicked", path);
        }
    }

    /** A file uri is used as it is; other uris are copied into a file in the app's cache. */
    private static String toFile(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File out = new File(sActivity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = sActivity.getContentResolver().openInputStream(uri);
        OutputStream os = new FileOutputStream(out);
        try {
            Unity3DHelper.copy(in, os);
        } finally {
            in.close();
            os.close();
        }
        return out.getAbsolutePath();
    }

    /**
     * Scales the image down to fit inside maxWidth x maxHeight, keeping its aspect, and writes it to
     * dst as a JPEG of that quality. False when src can't be read or dst can't be written.
     */
    public static boolean resizeJpegImage(String src, String dst, int maxWidth, int maxHeight, int quality) {
        Bitmap bitmap = null;
        try {
            InputStream in = new FileInputStream(src);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "resizeJpegImage", e);
        }
        if (bitmap == null) {
            Log.e(TAG, "resizeJpegImage can't read " + src);
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
        Bitmap scaled = bitmap;
        if (scale < 1f) {
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                return scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "resizeJpegImage can't write " + dst, e);
            return false;
        }
    }
}
