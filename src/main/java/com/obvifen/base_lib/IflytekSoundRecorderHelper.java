/*
 * Drives one static MediaRecorder through start, stop and cancel; each of these is synchronized,
 * so calls from different threads don't interleave. SetPath must come before VoiceStart, because
 * the file is written to that path. Results reach the game through CallbackToGame.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records the voice into the path the game sets: AMR-NB when isUseOpencore, else AAC. Stopping
 * sends "OnVoiceStop" with the path; a recording that can't be started or finished is deleted and
 * "OnVoiceFail" is sent with the error.
 */
public class IflytekSoundRecorderHelper {
    private static final String TAG = "IflytekSoundRecorder";
    public static boolean isUseOpencore = false;

    private static Activity sActivity;
    private static String sPath;
    private static MediaRecorder sRecorder;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void SetPath(String path) {
        sPath = path;
    }

    public static synchronized void VoiceStart() {
        // Drops a recorder still running, so two starts in a row leave only the newer recording.
        release();
        try {
            MediaRecorder recorder = new MediaRecorder();
            // Stored before setup so that fail can release it if any step below throws.
            sRecorder = recorder;
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start; another order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (isUseOpencore) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOutputFile(sPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            fail(e);
        }
    }

    public static synchronized void VoiceStop() {
        if (sRecorder == null) {
            return;
        }
        try {
            sRecorder.stop();
            // Released before the message, so the game gets the path of a finished, closed file.
            release();
            CallbackToGame.send("OnVoiceStop", sPath);
        } catch (Exception e) {
            fail(e); // stop right after start throws: there is no usable recording
        }
    }

    public static synchronized void VoiceCancel() {
        if (sRecorder == null) {
            return;
        }
        try {
            sRecorder.stop();
        } catch (Exception e) {
            // A stop that throws is only logged here, since the file is deleted anyway.
            Log.w(TAG, "VoiceCancel", e);
        }
        release();
        new File(sPath).delete();
    }

    private static void fail(Exception e) {
        Log.e(TAG, "record " + sPath, e);
        release();
        // Guarded because a start can fail before any path was set, and new File(null) would
        // throw.
        if (sPath != null) {
            new File(sPath).delete();
        }
        CallbackToGame.send("OnVoiceFail", String.valueOf(e));
    }

    private static void release() {
        if (sRecorder != null) {
            sRecorder.release();
            sRecorder = null;
        }
    }
}
