/*
 * Static entry points, called from the Unity side, that schedule a one-shot broadcast alarm after
 * a delay in seconds, minutes or hours, cancel such an alarm by index, and run a single vibration.
 * Each scheduling method packs the title, body, package name and index into an intent with a fixed
 * action, using the extra keys AlarmReceiver reads. It wraps that intent in a broadcast
 * PendingIntent keyed by the index and hands it to AlarmManager. Every method reaches system
 * services through UnityPlayer.currentActivity, so a live activity is required. Setting an alarm
 * again with the same index replaces the earlier alarm and its extras.
 */
package com.priratra.game.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class Notification {

    // Alarms use wall-clock time and wake the device
    public static void SetAlarmAfterSecond(int alarmIndex, int second, String title, String body, String bundleName) {
        AlarmManager alarmService = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.priratra.intent.action.ALARM");
        intent.putExtra("id", alarmIndex);
        intent.putExtra("title", title);
        intent.putExtra("message", body);
        intent.putExtra("bundle", bundleName);
        // The alarm index is the request code, so each index names a separate PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new extras when an index is reused.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, alarmIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Calendar calendar = Calendar.getInstance();
        // The target is now plus the delay. For example, second = 90 at 12:00:00 gives 12:01:30,
        // passed on as epoch milliseconds. A zero or negative delay puts the target at or before
        // now, and AlarmManager fires such alarms right away.
        calendar.add(Calendar.SECOND, second);

        // From M, setExactAndAllowWhileIdle lets the alarm fire on time even in Doze. From KitKat,
        // setExact is needed because plain set may be deferred and batched. Older releases treat
        // set as exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmService.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmService.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        Log.e("AbiPlugin", "Set Alarm");
    }

    public static void SetAlarmAfterMinute(int alarmIndex, int minute, String title, String body, String bundleName) {
        AlarmManager alarmService = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.priratra.intent.action.ALARM");
        intent.putExtra("id", alarmIndex);
        intent.putExtra("title", title);
        intent.putExtra("message", body);
        intent.putExtra("bundle", bundleName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, alarmIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Calendar calendar = Calendar.getInstance();
        // Same flow as the seconds version; only the calendar field added differs.
        calendar.add(Calendar.MINUTE, minute);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmService.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmService.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        Log.e("AbiPlugin", "Set Alarm");
    }

    public static void SetAlarmAfterHour(int alarmIndex, int hour, String title, String body, String bundleName) {
        AlarmManager alarmService = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.priratra.intent.action.ALARM");
        intent.putExtra("id", alarmIndex);
        intent.putExtra("title", title);
        intent.putExtra("message", body);
        intent.putExtra("bundle", bundleName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, alarmIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Calendar calendar = Calendar.getInstance();
        // With add, the HOUR field shifts the time by whole hours, just as HOUR_OF_DAY does. For
        // example, hour = 24 moves the target exactly one day ahead.
        calendar.add(Calendar.HOUR, hour);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmService.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmService.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        Log.e("AbiPlugin", "Set Alarm");
    }

    public static void CancelAlarm(int alarmIndex) {
        AlarmManager alarmService = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // Must match the intent used when the alarm was set
        Intent intent = new Intent();
        intent.setAction("com.priratra.intent.action.ALARM");
        // Extras are ignored when intents are matched, so an intent with just the action and the
        // same request code finds the PendingIntent made by a set call. Cancel then removes the
        // alarm for that index.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, alarmIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmService.cancel(pendingIntent);
    }

    public static void SetVibrator(int durationInMilliseconds) {
        Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a one-shot VibrationEffect at default amplitude is used, while older
            // releases take the duration directly. For example, 200 gives a 0.2 second buzz.
            vibrator.vibrate(VibrationEffect.createOneShot(durationInMilliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(durationInMilliseconds);
        }
    }
}
