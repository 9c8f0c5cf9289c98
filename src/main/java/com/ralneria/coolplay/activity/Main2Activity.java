/*
 * When the screen opens on Android 8.0 (API 26) or later, it creates a "subscribe" notification
 * channel and posts one notification to it. On older versions only the layout is shown.
 */
package com.ralneria.coolplay.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.ralneria.coolplay.R;

public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // NotificationChannel exists only from API 26, so both steps are skipped below that
        // version.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
          // 订阅
           String subscribe= "subscribe";
            // 创建一个渠道（id/name/importance）
            createNotificationChannel(subscribe,"订阅消息",NotificationManager.IMPORTANCE_DEFAULT);
            // 显示通知
            showNotify(915155,subscribe,"IMPORTANCE_DEFAULT 的通知");

        }
    }
    // 创建一个NotificationChannel
    private void createNotificationChannel(String id,String name,int importance){

        // Creating a channel whose id already exists does not add a second channel, so repeated
        // opens reuse "subscribe".
        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);

    }
    // 显示通知
    private void showNotify(int id,String channelId,String content){
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Built against the given channel id; setNumber sets the badge count, and setAutoCancel
        // removes the notification when it is tapped.
        Notification notification = new NotificationCompat.Builder(Main2Activity.this, channelId)
                .setContentTitle("通知")
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher_10))
                .setNumber(10)
                .setAutoCancel(true)
                .build();
        // Posting with the same id replaces any earlier notification that has that id instead of
        // adding another.
        manager.notify(id,notification);
    }

}
