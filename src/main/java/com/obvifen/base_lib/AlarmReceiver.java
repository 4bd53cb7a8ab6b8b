/*
 * Builds and posts a notification whose title and text come from the intent's extras; tapping it
 * starts the app's launch activity. On Android O and later a channel is created first, since a
 * builder there needs a channel id.
 */
package com.obvifen.base_lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The notification alarm set by NotificationHelper: posts the notification, which opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TEXT = "text";
    private static final String CHANNEL_ID = "game_notice";
    /**
     * The same id is used for every alarm, so a new notification replaces one still shown.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(ResUtil.getString(context, "base_lib_notification_channel"));
            // Creating a channel with an id that already exists does not add a second one, so
            // doing it on every alarm is harmless.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        // An app without an icon falls back to a platform icon, since a notification needs a small
        // icon.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the notification is still posted, but tapping it only closes it
        // through auto-cancel.
        if (launch != null) {
            // FLAG_IMMUTABLE keeps the wrapped intent fixed; newer Android versions require a
            // mutability flag.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
