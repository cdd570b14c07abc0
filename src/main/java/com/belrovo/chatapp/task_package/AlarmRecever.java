/*
 * Turns a fired alarm broadcast into a task reminder notification. It reads the title, priority
 * and id extras, creates the reminder channel on Android 8 and later, and posts a notification
 * whose tap opens LoginPage.
 */
package com.belrovo.chatapp.task_package;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belrovo.chatapp.LoginPage;
import com.belrovo.chatapp.R;

/**
 * Receives the alarm that Task sets and posts the task reminder. The extra "id" is the
 * notification id, so reminders do not replace each other.
 */
public class AlarmRecever extends BroadcastReceiver {

    /**
     * The channel must exist before a notification on this id can appear on Android 8 and later,
     * so the channel is created on every receive before posting.
     */
    private static final String CHANNEL_ID = "task_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("TaskTitle");
        // Priority is high only for "High" in any case; a missing extra gives null, which never
        // matches, so the default priority applies.
        boolean high = "High".equalsIgnoreCase(intent.getStringExtra("TaskPrority"));
        // A missing "id" falls back to 0, so reminders without one replace each other.
        int id = intent.getIntExtra("id", 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Task reminders",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        // The notification id doubles as the request code, giving each reminder its own
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                new Intent(context, LoginPage.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle("Task Reminder")
                .setContentText(title)
                .setPriority(high ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }
}
