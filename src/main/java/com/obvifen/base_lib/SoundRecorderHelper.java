/*
 * Drives one MediaRecorder and one MediaPlayer, held in static fields, for voice recordings the
 * game names by id. startRecord ends any running recording without a callback and starts a new
 * one, stopRecord finishes it and reports to the game, and playRecord replaces any playback;
 * endRecord stops both silently. The non-private methods and playEnded are synchronized on the
 * class, so a game call and a player callback do not change the fields at the same time. init must
 * come first because files go under the activity's files folder.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records into <files folder>/<recordId>.m4a (AAC) and plays recordings back. stopRecord sends
 * "OnRecordStop" with {"recordId","path"} ("OnRecordFail" with the recordId when the recording
 * failed); when a playback ends, or can't play, "OnPlayRecordEnd" is sent with its recordId.
 */
public class SoundRecorderHelper {
    private static final String TAG = "SoundRecorderHelper";

    private static Activity sActivity;
    private static MediaRecorder sRecorder;
    /**
     * Set by startRecord and read by stopRecord for its callback and file; they keep their values
     * after the recorder is released.
     */
    private static String sRecordId;
    private static File sRecordFile;
    private static MediaPlayer sPlayer;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static synchronized void startRecord(String recordId) {
        // A recording still running is released here without any callback to the game.
        stopRecorder();
        sRecordId = recordId;
        sRecordFile = new File(sActivity.getFilesDir(), recordId + ".m4a");
        try {
            // Stored before setup so the catch below can release it through stopRecorder. The
            // setters run in the order MediaRecorder requires: source, format, encoder and output
            // file, then prepare and start.
            MediaRecorder recorder = new MediaRecorder();
            sRecorder = recorder;
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(sRecordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecord " + recordId, e);
            // stop on a recorder that never started throws, so stopRecorder returns false here but
            // still releases it.
            stopRecorder();
            CallbackToGame.send("OnRecordFail", recordId);
        }
    }

    public static synchronized void stopRecord() {
        // Nothing to report when no recording is running, e.g. after a failed start or a second
        // stop.
        if (sRecorder == null) {
            return;
        }
        if (stopRecorder()) {
            CallbackToGame.send("OnRecordStop", "{\"recordId\":" + org.json.JSONObject.quote(sRecordId)
                    + ",\"path\":" + org.json.JSONObject.quote(sRecordFile.getAbsolutePath()) + "}");
        } else {
            // A recording whose stop failed is discarded along with its file before the game hears
            // of the failure.
            sRecordFile.delete();
            CallbackToGame.send("OnRecordFail", sRecordId);
        }
    }

    public static synchronized void playRecord(final String recordId, String localPath) {
        stopPlayer();
        final MediaPlayer player = new MediaPlayer();
        // The local player is captured by the listeners so playEnded can tell whether it is still
        // the current one.
        sPlayer = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playEnded(player, recordId);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playEnded(player, recordId);
                // Returning true marks the error handled, so the completion listener is not also
                // called and the game gets a single OnPlayRecordEnd.
                return true;
            }
        });
        try {
            player.setDataSource(localPath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "playRecord " + localPath, e);
            // A path that can't be set or prepared ends at once, so the game still gets its end
            // callback.
            playEnded(player, recordId);
        }
    }

    /**
     * Releases the recorder and the player without sending any callback to the game.
     */
    public static synchronized void endRecord() {
        stopRecorder();
        stopPlayer();
    }

    private static synchronized void playEnded(MediaPlayer player, String recordId) {
        // A callback from a player already replaced by a newer playRecord must not release the
        // newer one; the end is still reported with the old id.
        if (sPlayer == player) {
            stopPlayer();
        }
        CallbackToGame.send("OnPlayRecordEnd", recordId);
    }

    /** Stops and releases the recorder; false when the recording did not finish properly. */
    private static boolean stopRecorder() {
        if (sRecorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            // MediaRecorder.stop throws when no valid audio was captured, e.g. a stop right after
            // start.
            sRecorder.stop();
        } catch (Exception e) {
            Log.w(TAG, "stop recorder", e);
            ok = false;
        }
        sRecorder.release();
        sRecorder = null;
        return ok;
    }

    private static void stopPlayer() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
    }
}
