/*
 * Drives the plug-in's static Notification calls the way a Unity game would, then checks what
 * Robolectric's device holds afterwards. Before each test, setUp builds a live activity, puts it
 * in UnityPlayer.currentActivity and installs a launcher entry for the game package. It then keeps
 * the shadow alarm manager, so tests can read alarms back by the request code of each
 * PendingIntent. Firing tests push an alarm through the main looper before inspecting the
 * notification manager. The static helpers are package-visible so the example host can reuse this
 * setup.
 */
package com.priratra.game.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Each job as a Unity game calls it, with Robolectric as the device. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    static final String GAME = "com.example.game";
    /**
     * The component a posted notification must open. It resolves only because startGame registers
     * it, so a bundle other than GAME has no launcher.
     */
    static final ComponentName LAUNCHER = new ComponentName(GAME, GAME + ".MainActivity");

    private Activity activity;
    private ShadowAlarmManager alarms;

    /** What Unity and the device hold: the game's activity, and the game installed with a launcher. */
    static Activity startGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in reads the game's activity from this field, so it must be set before any
        // Notification call.
        UnityPlayer.currentActivity = activity;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering both the activity and a MAIN/LAUNCHER filter lets the package manager
        // resolve a launcher activity for GAME.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(LAUNCHER, launcher);
        return activity;
    }

    /** Fires an alarm as Android would, and lets the broadcast reach its receiver. */
    static void fire(ShadowAlarmManager alarms, ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // fireAlarm only sends the PendingIntent. Idling the main looper delivers the queued
        // broadcast, so the receiver has run before the caller inspects the notification manager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int index(ScheduledAlarm alarm) {
        // The tests treat this request code as the index passed to the plug-in.
        return shadowOf(alarm.operation).getRequestCode();
    }

    static Intent intent(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Before
    public void setUp() {
        activity = startGame();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Linear search by request code. It returns null when no alarm has that index, which the
     * cancel test uses to prove removal.
     */
    private ScheduledAlarm alarm(int index) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (index(alarm) == index) {
                return alarm;
            }
        }
        return null;
    }

    private void assertAlarm(int index, long before, long after, long offset, String title) {
        ScheduledAlarm alarm = alarm(index);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // before and after bracket the scheduling calls, so the trigger time minus the expected
        // delay must fall between them. For example, a 45 s delay scheduled at 1,000 ms triggers
        // at 46,000 ms, and 46,000 − 45,000 = 1,000 lies within the bracket.
        long at = alarm.getTriggerAtMs() - offset;
        assertTrue("alarm " + index + " off by " + (at - before), before <= at && at <= after);
        Intent intent = intent(alarm);
        assertEquals("com.priratra.intent.action.ALARM", intent.getAction());
        assertEquals(index, intent.getIntExtra("id", -1));
        assertEquals(title, intent.getStringExtra("title"));
        // This holds only for callers that pass the title plus " body" as the message, as the
        // scheduling test does.
        assertEquals(title + " body", intent.getStringExtra("message"));
        assertEquals(GAME, intent.getStringExtra("bundle"));
    }

    @Test
    public void schedulesAnExactWakeUpAlarmAfterSecondsMinutesOrHours() {
        long before = System.currentTimeMillis();
        Notification.SetAlarmAfterSecond(1, 30, "seconds", "seconds body", GAME);
        Notification.SetAlarmAfterMinute(2, 90, "minutes", "minutes body", GAME);
        Notification.SetAlarmAfterHour(3, 5, "hours", "hours body", GAME);
        // Reusing index 1 replaces the 30 s alarm instead of adding a fourth, so the count stays
        // three and alarm 1 carries the later title and delay.
        Notification.SetAlarmAfterSecond(1, 45, "again", "again body", GAME);
        long after = System.currentTimeMillis();

        assertEquals(3, alarms.getScheduledAlarms().size());
        assertAlarm(1, before, after, 45_000L, "again");
        // 90 minutes is 5,400,000 ms, and 5 hours at 3,600,000 ms each is 18,000,000 ms.
        assertAlarm(2, before, after, 90 * 60_000L, "minutes");
        assertAlarm(3, before, after, 5 * 3_600_000L, "hours");
    }

    @Test
    public void firedAlarmPostsANotificationThatOpensTheGame() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A bundle with no installed launcher must post nothing, even though its alarm fires.
        Notification.SetAlarmAfterSecond(8, 1, "lost", "no game", "com.example.missing");
        fire(alarms, alarm(8));
        assertEquals(0, shadowOf(manager).size());

        Notification.SetAlarmAfterSecond(7, 1, "Come back", "Your energy is full", GAME);
        fire(alarms, alarm(7));

        // The notification is looked up under the alarm's index, 7.
        android.app.Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("Come back", shadowOf(posted).getContentTitle());
        assertEquals("Your energy is full", shadowOf(posted).getContentText());
        assertEquals("my_channel_01", posted.getChannelId());
        assertEquals(R.drawable.ic_launcher, posted.getSmallIcon().getResId());
        // The tap target must be the launcher component registered for the bundle in startGame.
        assertEquals(LAUNCHER, shadowOf(posted.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void cancelRemovesOnlyThatIndex() {
        Notification.SetAlarmAfterMinute(4, 10, "four", "four body", GAME);
        Notification.SetAlarmAfterMinute(5, 10, "five", "five body", GAME);
        // Cancelling one index must leave the other index's alarm and extras untouched.
        Notification.CancelAlarm(4);

        assertNull(alarm(4));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("five", intent(alarm(5)).getStringExtra("title"));
    }

    @Test
    public void vibratesForTheGivenMilliseconds() {
        Notification.SetVibrator(250);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }
}
