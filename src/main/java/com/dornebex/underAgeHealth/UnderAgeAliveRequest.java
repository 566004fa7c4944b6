/*
 * Reports a user's online time to the server and can repeat that report every ten minutes.
 * aliveTimer sets a repeating wake-up alarm whose "underAgeAlive" broadcast reaches the given
 * listener; UnderAgeRequest's listener answers by calling requestUderAgeAlive. The alarm and its
 * pending intent are kept in fields so cancelAlarm cancels that same alarm; before aliveTimer
 * runs, cancelAlarm does nothing.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.Utils;

import java.util.HashMap;

public class UnderAgeAliveRequest {

    private Activity activity;
    private HashMap<String, String> underAliveMap;
    private String uid;
    private AlarmManager alarm;
    private PendingIntent pendingIntent;

    public UnderAgeAliveRequest(Activity activity) {
        this.activity = activity;
        underAliveMap = new HashMap<>();
    }

    /**
     * Posts package code, uid, duration, the SDKSettings.imei value as ifa and the SDK version to
     * user_health/alive. It runs asynchronously: a success is only logged and errors are dropped.
     */
    public void requestUderAgeAlive(String duration, String uid){
        this.uid = uid;

        String package_code = SDKSettings.package_code;
        HashMap<String, String> map = new HashMap<>();
        map.put("package_code", package_code);
        map.put("uid", uid);
        map.put("duration", duration);
        map.put("ifa", SDKSettings.imei);
        // The SDK version is URL-encoded before it goes into the map.
        map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        map.put("system", "android");
        AsyncHttp.doPostAsync(2, "user_health/alive", map, new ShHttpResponse(null,
                activity.getString(ResourceUtil.getStringId(activity, "shsdk_underage_limit")))  {
            @Override
            public void onSuccess(int code, String msg) {
                Log.i("SHLog", "SDK921_USER_HEALTH_ALIVE onSuccess code="+code+"---message= "+msg);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    public void aliveTimer(final String duration, final String uid, final AlarmBroadcastReceiver.IAlarmBroadcastReceiver listener) {
        // This instance only sets the static listener; the system builds its own receiver when the
        // alarm fires.
        AlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver();
        receiver.setIAlarmBroadcastReceiver(listener);
        Intent intent = new Intent(activity , AlarmBroadcastReceiver.class).setAction("underAgeAlive");
        // Action "underAgeAlive" with request code 222 names this alarm;
        // UnderAgeRequest.cancelAlarmManager rebuilds the same pair to cancel it.
        pendingIntent = PendingIntent.getBroadcast(
                activity, 222, intent, 0);
        alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The first fire is 600000 ms (ten minutes) from now, then it repeats every ten minutes;
        // RTC_WAKEUP wakes the device for it.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 600000, 600000, pendingIntent);
    }

    public void cancelAlarm() {
        if (alarm != null) {
            alarm.cancel(pendingIntent);
        }

    }

}
