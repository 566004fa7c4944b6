/*
 * Routes alarm broadcasts to one listener kept in a static field, so the receiver instance the
 * system creates when an alarm fires reaches the listener set earlier through any other instance.
 * The intent action picks one of three callbacks. Unknown actions and a null listener are ignored.
 */
package com.dornebex.timeBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static IAlarmBroadcastReceiver listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.i("SHLog", "action = " + action);
        if ("underAgeDialog".equals(action)) {
            if (listener != null) {
                listener.showUnderAgeDialog();
            }
        } else if ("underAgeAlive".equals(action)) {
            if (listener != null) {
                listener.sendAlive();
            }
        } else if ("underAgeSleepTime".equals(action)) {
            if (listener != null) {
                listener.showSleepDialog();
            }
        }
    }

    /**
     * Writes the shared static field, so the latest call replaces the listener for every instance.
     */
    public void setIAlarmBroadcastReceiver(IAlarmBroadcastReceiver listener) {
        AlarmBroadcastReceiver.listener = listener;
    }

    public interface IAlarmBroadcastReceiver {
        void showUnderAgeDialog();
        void sendAlive();
        void showSleepDialog();
    }
}
