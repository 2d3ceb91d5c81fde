/*
 * Posts the reminder notification when the scheduled alarm's broadcast arrives; tapping the
 * notification opens MainActivity and removes it.
 */
package com.briletro.batteryhealthpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Fired by the alarm that RepairFragment.callNoti schedules. Posts the reminder notification,
 * whose tap opens the app.
 */
public class pushreceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; creating a channel that already exists
        // leaves it as it is, so repeating this on every alarm still gives one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Request code 0 and no flags; the intent names MainActivity directly rather than through
        // an action.
        PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(context.getString(R.string.notiTitle))
                .setContentText(context.getString(R.string.notiText))
                .setContentIntent(openApp)
                .setAutoCancel(true);

        // The fixed id 0 makes a new reminder replace one that is still shown instead of adding a
        // second.
        notificationManager.notify(0, builder.build());
    }
}
