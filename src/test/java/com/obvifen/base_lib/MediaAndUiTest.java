/*
 * Robolectric tests of the activity's media, notification and UI helpers, each on a fresh activity
 * from TestEnv.launch. Android shadows stand in for hardware and user input: delivered activity
 * results for the photo picker and the camera, ShadowMediaPlayer for playback, ShadowAlarmManager
 * and the notification shadow for reminders, and the latest shown dialog for the keyboard,
 * progress and update prompts. Outcomes are checked through the messages the activity sends to the
 * game and through the state the shadows record.
 */
package com.obvifen.base_lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obvifen.TestEnv;
import com.obvifen.x3dgame.X3DGameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaAndUiTest {

    @Test
    public void photosArePickedAndResizedKeepingAspect() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        File src = new File(a.getCacheDir(), "src.jpg");
        File dst = new File(a.getCacheDir(), "dst.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Fitting 400 x 200 into a 100 x 100 box keeps the ratio: scale = min(100/400, 100/200) =
        // 0.25, which gives 100 x 50.
        assertTrue(a.resizeJpegImage(src.getPath(), dst.getPath(), 100, 100, 80));
        Bitmap small = BitmapFactory.decodeFile(dst.getPath());
        assertEquals(Arrays.asList(100, 50), Arrays.asList(small.getWidth(), small.getHeight()));
        // A missing source file yields false and not an exception.
        assertFalse(a.resizeJpegImage(new File(a.getCacheDir(), "none.jpg").getPath(), dst.getPath(), 100, 100, 80));

        a.openPhotoLibrary();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // receiveResult answers that started request under code 1001, and the activity then sends
        // the picked file's path as OnImagePicked.
        assertEquals(1001, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        assertEquals(Arrays.asList(src.getPath()), TestEnv.messages("OnImagePicked"));

        a.TakePhoto("camera");
        // TakePhoto starts a separate ImagePicker activity, built here from the intent it started,
        // and ImagePicker then asks the camera for a result with code 1002.
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1002, camera.requestCode);
        // A cancelled camera result makes ImagePicker finish and tells the game exactly once.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        assertEquals(1, TestEnv.messages("OnImagePickCancel").size());
    }

    @Test
    public void recordingAndPlayback() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        String voice = new File(a.getCacheDir(), "voice.amr").getPath();
        // The codec choice and the path are set before VoiceStart, and VoiceStop reports that same
        // path.
        a.SetVoiceUseOpencoreCodec(true);
        a.VoiceSetPath(voice);
        a.VoiceStart();
        a.VoiceStop();
        assertEquals(Arrays.asList(voice), TestEnv.messages("OnVoiceStop"));

        a.startRecord("r1");
        a.stopRecord();
        // The record name r1 becomes the file r1.m4a in the app's files directory, which
        // OnRecordStop reports in its JSON under "path".
        String path = new File(a.getFilesDir(), "r1.m4a").getPath();
        assertEquals(path, new JSONObject(TestEnv.messages("OnRecordStop").get(0)).getString("path"));
        // ShadowMediaPlayer needs media info registered for the data source; MediaInfo(100, 0) is
        // a 100 ms clip with no preparation delay, so idling 200 ms runs past its end and the
        // completion is sent as OnPlayRecordEnd with the record name.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));
        a.playRecord("r1", path);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("r1"), TestEnv.messages("OnPlayRecordEnd"));
        a.endRecord();
    }

    @Test
    public void notificationAlarmPostsAndCancels() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        // With a delay of 5, the alarm is expected at now + 300000 ms, so the delay is counted in
        // minutes: 5 * 60 * 1000; the 5 s tolerance covers the time between now and the
        // scheduling.
        a.scheduleNotification(1, 5, "体力已满", "快回来吧", 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 300000, alarm.getTriggerAtMs(), 5000);
        // Firing the alarm's PendingIntent and idling delivers it, so the notification is posted
        // and its title can be checked.
        alarm.operation.send();
        TestEnv.idle();
        Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("体力已满", n.extras.getString(Notification.EXTRA_TITLE));
        // Unscheduling removes each pending alarm, so the shadow has none left.
        a.unscheduleAllNotifications();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void keyboardEditsAndCloses() {
        X3DGameActivity a = TestEnv.launch();
        assertEquals(0, a.qdKeyboardGetHeight());
        // The test expects the initial "123456" to appear as "1234", the field to take numbers
        // only, and the button to carry the given label.
        qdKeyBoardHelper.getInstance().qdKeyBoardOpen("123456", 4, false, false, true, false, "发送", 4);
        TestEnv.idle();
        assertTrue(a.qdkeyboardIsActive());
        // The dialog content holds one bar whose first child is the text field and whose second is
        // the action button; the lookups below depend on that order.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        EditText edit = (EditText) bar.getChildAt(0);
        Button action = (Button) bar.getChildAt(1);
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        assertEquals("1234", a.qdkeyboardGetText());
        edit.setText("42");
        assertEquals("42", a.qdkeyboardGetText());
        assertEquals("发送", action.getText().toString());
        // Clicking the action button closes both the keyboard and its dialog, and the typed "42"
        // can still be read after closing.
        action.performClick();
        assertFalse(a.qdkeyboardIsActive() || ShadowDialog.getLatestDialog().isShowing());
        assertEquals("42", a.qdkeyboardGetText());
    }

    @Test
    public void clipboardEmptyToastsAndReturnsNull() {
        X3DGameActivity a = TestEnv.launch();
        // An empty clipboard returns null and shows a toast with a fixed message, not empty text.
        assertNull(a.getTextFormClipBoard());
        assertEquals("剪贴板中没有内容", ShadowToast.getTextOfLatestToast());
        a.copyToClipBoard("邀请码 42");
        TestEnv.idle();
        assertEquals("邀请码 42", a.getTextFormClipBoard());
    }

    @Test
    public void progressAndUpdateDialog() {
        X3DGameActivity a = TestEnv.launch();
        // showProgress and closeProgress act on the same dialog, as its showing state confirms.
        a.showProgress("加载中");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        a.closeProgress();
        assertFalse(progress.isShowing());

        a.popUpdateAlertView("更新", "发现新版本", "去更新", "以后", "https://sdk.example/update");
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens the given update URL with ACTION_VIEW, which shows up as the
        // next started activity after idling.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://sdk.example/update", view.getDataString());
    }
}
