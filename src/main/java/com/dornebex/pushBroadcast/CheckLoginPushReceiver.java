/*
 * Turns a received broadcast into a notification: the pushMsg extra is the text, the app label the
 * title, the app icon the small icon, and a tap opens the app's launch activity. On Android 8.0
 * and later a channel is created first, because notifications there must name one. Every broadcast
 * uses the same notification ID, so a new message replaces the previous one instead of adding
 * another.
 */
package com.dornebex.pushBroadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SHLog;

/**
 * Receives the reminder alarm that PushBroadcast schedules and shows its "pushMsg" as a
 * notification that opens the game.
 */
public class CheckLoginPushReceiver extends BroadcastReceiver {

    /**
     * Creating a channel with an ID that already exists updates it, so repeating the call on each
     * broadcast still leaves one channel.
     */
    private static final String CHANNEL_ID = "deepsea_push";
    private static final int NOTIFICATION_ID = 921;

    @Override
    public void onReceive(Context context, Intent intent) {
        // pushMsg is null if the sender left it out; the notification then has a title but no
        // text.
        String pushMsg = intent.getStringExtra("pushMsg");
        SHLog.i("CheckLoginPushReceiver pushMsg = " + pushMsg);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(ResourceUtil.getStringId(context, "shsdk_push_channel")),
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        // 没有应用图标时用系统默认图标，否则通知无法显示
        int icon = appInfo.icon != 0 ? appInfo.icon : android.R.drawable.sym_def_app_icon;
        builder.setSmallIcon(icon)
                .setContentTitle(appInfo.loadLabel(context.getPackageManager()))
                .setContentText(pushMsg)
                .setAutoCancel(true);
        // 点击通知打开游戏
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity the notification is still shown, but with no tap action.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, 0));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
