/*
 * Walks through the plug-in's whole life on one simulated device and prints each stage instead of
 * asserting. It schedules three alarms, lists them with trigger times and extras, fires one, lists
 * the posted notifications, cancels index 2, lists what is still scheduled, then vibrates. It
 * reuses NotificationTest's startGame, fire, index and intent helpers, so the launcher
 * registration and request-code reading behave as they do there.
 */
package com.priratra.game.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Plays Unity's part on a Robolectric device: calls what a game calls and prints what the device
 * then holds. Run with {@code mvn test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = NotificationTest.startGame();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        Notification.SetAlarmAfterSecond(1, 30, "Chest ready", "Open your free chest", NotificationTest.GAME);
        Notification.SetAlarmAfterMinute(2, 90, "Energy full", "Come back and play", NotificationTest.GAME);
        Notification.SetAlarmAfterHour(3, 24, "Daily reward", "Your reward is waiting", NotificationTest.GAME);
        System.out.println("Now: " + new Date());
        // Trigger times print as wall-clock dates, 30 seconds, 90 minutes and 24 hours after the
        // printed now.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = NotificationTest.intent(alarm);
            System.out.println("Alarm " + NotificationTest.index(alarm) + " at " + new Date(alarm.getTriggerAtMs())
                    + ": id=" + intent.getIntExtra("id", -1) + " title=" + intent.getStringExtra("title")
                    + " message=" + intent.getStringExtra("message") + " bundle=" + intent.getStringExtra("bundle"));
        }

        // This fires whichever alarm the shadow lists first, and its notification exists only
        // because fire idles the main looper.
        NotificationTest.fire(alarms, alarms.getScheduledAlarms().get(0));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the fired alarm's notification is expected here. Its tap target prints in
        // package/class short form.
        for (android.app.Notification posted : shadowOf(manager).getAllNotifications()) {
            System.out.println("Posted: title=" + shadowOf(posted).getContentTitle() + " text="
                    + shadowOf(posted).getContentText() + " channel=" + posted.getChannelId() + " opens="
                    + shadowOf(posted.contentIntent).getSavedIntent().getComponent().flattenToShortString());
        }

        // The indexes printed next show which alarms remain after cancelling index 2.
        Notification.CancelAlarm(2);
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            System.out.println("Left after cancelling 2: alarm " + NotificationTest.index(alarm));
        }

        Notification.SetVibrator(500);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // This prints the duration the shadow vibrator recorded.
        System.out.println("Vibrated for " + shadowOf(vibrator).getMilliseconds() + " ms");
    }
}
