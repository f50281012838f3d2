/*
 * Schedules local notifications with AlarmManager and posts each one when its alarm broadcast
 * reaches this receiver. setNotifyAlarm takes a request code from a counter kept in shared
 * preferences, so the codes run 0, 1, 2 and so on and each PendingIntent stays distinct. The same
 * code becomes the notification id in onReceive. clearAll walks the codes from 0 up to the
 * counter, cancels whatever is still pending, resets the counter and removes posted notifications.
 * Two further helpers check whether notifications are enabled and open the matching settings
 * screen.
 */
package com.dortavia.xingzhan;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import jedi.cabbagesdk.module.util.CabbageResFinder;

/**
 * Local notifications: each is posted by this receiver when its alarm goes off.
 */
public class NotifyAlarm extends BroadcastReceiver {

    private static final String CHANNEL_ID = "default_id";
    private static final String PREFS_NAME = "notify_alarm";
    private static final String KEY_COUNT = "count";

    public static boolean isNotificationOpen(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    public static void goToNotificationSettings(String channelId, Activity activity) {
        Intent intent;
        // From API 26 this opens the settings of the given channel; below that, channels do not
        // exist, so the app's details page is opened instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    /** Posts the notification delayMillis from now. */
    public static void setNotifyAlarm(Context context, long delayMillis, String title, String text, boolean highLight) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so a call made right after this one already reads the new
        // count. With a stored count of 3, this alarm uses code 3 and the count becomes 4.
        int requestCode = prefs.getInt(KEY_COUNT, 0);
        prefs.edit().putInt(KEY_COUNT, requestCode + 1).commit();

        Intent intent = new Intent(context, NotifyAlarm.class);
        intent.putExtra("id", requestCode);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("highLight", highLight);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts against wall-clock time and wakes the device. Since API 19, set() is
        // inexact, so the system may deliver the alarm later than asked.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis,
                pendingIntent(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Cancels every pending alarm and removes every posted notification. */
    public static void clearAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int requestCode = 0; requestCode < prefs.getInt(KEY_COUNT, 0); requestCode++) {
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists. Matching compares
            // the component and the request code but not the extras, so a bare intent finds the
            // alarm set earlier.
            PendingIntent pending = pendingIntent(context, requestCode, new Intent(context, NotifyAlarm.class),
                    PendingIntent.FLAG_NO_CREATE);
            if (pending != null) {
                alarmManager.cancel(pending);
                // Cancelling the PendingIntent as well as the alarm means it can no longer be sent
                // from anywhere.
                pending.cancel();
            }
        }
        prefs.edit().putInt(KEY_COUNT, 0).commit();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static PendingIntent pendingIntent(Context context, int requestCode, Intent intent, int flags) {
        // FLAG_IMMUTABLE is added to every PendingIntent built here; apps targeting Android 12
        // must state mutability, and the extras stay as they were at creation.
        return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean highLight = intent.getBooleanExtra("highLight", false);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once the channel exists, a later call with higher importance does not raise it, so
            // the highLight of the first notification on this channel sets how all later ones
            // alert.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "default",
                    highLight ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The launch intent can be null; the notification is then posted without a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(CabbageResFinder.getId(context, "drawable", "notice_small_icon"))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setAutoCancel(true);
        // The request code as id means each alarm shows separately, while a repeated code replaces
        // the earlier notification.
        manager.notify(intent.getIntExtra("id", 0), builder.build());
    }
}
