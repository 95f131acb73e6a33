/*
 * Posts a notification that opens OpenVideoActivity with a YouTube watch URL built from a video
 * id. On API 26 and later it first creates the "video" channel the builder refers to. Every call
 * uses the same notification id, so a new notification replaces the previous one rather than
 * stacking.
 */
package com.camera.xiami.pro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotifiUltis {


        public void showVideoNotification(Context context,String id){
            String url="https://www.youtube.com/watch?v="+id;
            Intent intent = new Intent(context, OpenVideoActivity.class);
            intent.putExtra("url", url);
            // NEW_TASK is required when an activity is started from a non-activity context, such
            // as the application context the service passes in.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
            // and replace its "url" extra. FLAG_IMMUTABLE stops the receiving side from filling in
            // the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


             NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "video")
                            .setSmallIcon(R.drawable.ic_video)
                            .setContentTitle("Just for fun !")
                            .setContentText("Watch video to relax , you cant stop laugh :))")
                            .setContentIntent(pendingIntent);
                    // Auto-cancel clears the notification once the user taps it.
                    builder.setAutoCancel(true);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels only exist from API 26. Creating one whose id already exists does not add a
            // duplicate.
            if (Build.VERSION.SDK_INT >= 26)
                notificationManager.createNotificationChannel(new NotificationChannel("video", "Video", NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.notify(123412, builder.build());

        }
    }
