/*
 * Plays one video file full screen in a black frame and closes the activity once playback
 * finishes, fails, or when no path was given. onCreate builds the view and wires the completion
 * and error listeners before it sets the path and starts playback.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays the file in the extra "videopath" full screen and finishes when it ends or fails.
 */
public class VideoSystemPlayer extends Activity {
    private static final String TAG = "VideoSystemPlayer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs before the layout
        // is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String path = getIntent().getStringExtra("videopath");
        if (path == null) {
            Log.e(TAG, "no videopath");
            // Without a path there is nothing to play, and returning skips building the view.
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play failed " + what + "/" + extra);
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and finish a second time.
                return true;
            }
        });
        video.setVideoPath(path);
        video.start();
    }
}
