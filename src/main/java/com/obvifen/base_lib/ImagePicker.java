package com.obvifen.base_lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by the game's TakePhoto with the extra "type": "camera" opens the camera, any other
 * value the gallery. The result goes to ImagePickerHelper.onPickFinish, then this activity ends.
 */
public class ImagePicker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // recreated while the picker is open: its result still comes here
        }
        boolean started = "camera".equalsIgnoreCase(getIntent().getStringExtra("type"))
                ? ImagePickerHelper.openCamera(this)
                : ImagePickerHelper.openPhotoLibrary(this);
        if (!started) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
        finish();
    }
}
