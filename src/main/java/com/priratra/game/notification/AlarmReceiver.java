/*
 * Turns a broadcast carrying title, message, bundle and id extras into a posted notification whose
 * tap opens the launch activity of the package named by bundle. The receiver reads the extras and
 * looks up that package's launch intent, then wraps it in a PendingIntent. It builds the
 * notification with a channel-based builder on Android O and later, or with the compat builder
 * before that. Both paths post under the id extra, so a later broadcast with the same id replaces
 * the notification already shown.
 */
package com.priratra.game.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String bundle = intent.getStringExtra("bundle");
        // A missing id falls back to 0, so broadcasts without one all share a single notification
        // slot.
        int id = intent.getIntExtra("id", 0);

        Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage(bundle);
        // If the named package has no launch activity or is not installed, nothing is posted.
        if (notifyIntent == null) {
            Log.d("Abi plugin", "error notification intent null, using invalid bundle name");
            return;
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(notifyIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, notifications that open the same package
        // share one PendingIntent whose extras are refreshed to the newest launch intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            // Every call reuses the fixed channel id, so calling createNotificationChannel again
            // does not add a channel. It updates the existing channel's visible name and
            // description to the current title and message.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(message);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);

            notificationManager.createNotificationChannel(notificationChannel);

            android.app.Notification.Builder builder = new android.app.Notification.Builder(context, NOTIFICATION_CHANNEL_ID);

            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message);

            android.app.Notification notification = builder.build();

            notificationManager.notify(id, notification);

        } else {
            // Channels do not exist before O, so the compat builder is created without a channel
            // id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message);

            android.app.Notification notification = builder.build();

            notificationManager.notify(id, notification);
        }
    }
}
