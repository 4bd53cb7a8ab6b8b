/*
 * Schedules one local notification at a time through AlarmManager: sendNotification packs the
 * title and text into an intent for AlarmReceiver and sets a wakeup alarm delaySeconds from now,
 * and cancelAlarm drops it.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the game's local notification: an alarm that, when it fires, has AlarmReceiver post
 * it. A new schedule replaces the pending one.
 */
public class NotificationHelper {
    private final Activity mActivity;

    public NotificationHelper(Activity activity) {
        mActivity = activity;
    }

    public void sendNotification(String content, String detail, int delaySeconds) {
        Intent intent = new Intent(mActivity, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.EXTRA_TITLE, content);
        intent.putExtra(AlarmReceiver.EXTRA_TEXT, detail);
        // The 1000L makes the product a long, so large delays do not overflow int.
        alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L,
                pendingIntent(intent));
    }

    public void cancelAlarm() {
        alarmManager().cancel(pendingIntent(new Intent(mActivity, AlarmReceiver.class)));
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Request code 0 and the same target make every call match one PendingIntent, and extras are
     * ignored in that match, so cancelAlarm's bare intent cancels the alarm and
     * FLAG_UPDATE_CURRENT puts new text on it.
     */
    private PendingIntent pendingIntent(Intent intent) {
        return PendingIntent.getBroadcast(mActivity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
