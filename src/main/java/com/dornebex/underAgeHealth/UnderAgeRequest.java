/*
 * Drives the underage play-time limit. It asks the server whether the user is limited now and
 * either shows the blocking dialog or schedules alarms for when limits begin.
 * requestShowUnderAgeView posts to user_health/refresh_limit. A limited reply posts a handler
 * message that opens UnderAgeDialog. An unlimited reply clears old alarms and, when a time
 * allowance exists, starts the ten-minute alive alarm and the "underAgeDialog" alarm. A
 * login_limit in the reply sets the "underAgeSleepTime" alarm. Alarms return through the receiver
 * field, which turns them into handler messages or alive reports.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dornebex.certification.IdCertificationBtn;
import com.dornebex.certification.IdCertificationView;
import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnderAgeRequest {
    private MyHandler mHandler;
    private Activity activity;
    private HashMap<String, String> underMap;
    private WeakReference<Activity> mActivty;//弱引用
    /**
     * Text shown by handler messages 0 to 3; each refresh reply overwrites it.
     */
    private String dialog_msg;
    /**
     * Set only when a reply contains bind_idcard, so otherwise it keeps its previous value. It
     * selects the verified dialog look.
     */
    private boolean is_bind;
    private UnderAgeDialog dialog;
    private ILoginUnderAge iLoginUnderAge;
    private String limit_message;
    private UnderAgeAliveRequest underAgeAliveRequest;
    private UnderAgeFinishAliveRequest underAgeFinishAliveRequest;

    /**
     * Handler() binds to the looper of the thread that creates it, so building it on the UI thread
     * makes handleMessage run where dialogs may be shown. Until this runnable has run, mHandler,
     * dialog and underAgeAliveRequest are null.
     */
    public UnderAgeRequest(final Activity activity) {
        this.activity = activity;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler = new MyHandler();
                dialog = new UnderAgeDialog(activity);
                underAgeAliveRequest = new UnderAgeAliveRequest(activity);
            }
        });
    }

    /**
     * Results arrive only through handler messages, alarms and iLoginUnderAge. isNeedLoginCallBack
     * decides whether an unlimited reply calls isLoginLimit(false).
     */
    public void requestShowUnderAgeView(final String uid, final ILoginUnderAge iLoginUnderAge, final boolean isNeedLoginCallBack) {
        this.iLoginUnderAge = iLoginUnderAge;
        String package_code = SDKSettings.package_code;
        String channel_code = SDKSettings.channelId;
        HashMap<String, String> map = new HashMap<>();
        map.put("package_code", package_code);
        map.put("channel_code", channel_code);
        map.put("uid", uid);
        map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        map.put("system", "android");
        AsyncHttp.doPostAsync(2, "user_health/refresh_limit", map, new ShHttpResponse(null, activity.getString(ResourceUtil.getStringId(activity, "shsdk_underage_limit"))) {
            @Override
            public void onSuccess(int code, String msg) {
                Log.i("SHLog", "onSuccess code=" + code + "---message= " + msg);
                // Only code 0 is parsed; any other code is ignored.
                if (code == 0) {
                    try {
                        JSONObject jo_msg = new JSONObject(msg);
                        String limit = jo_msg.optString("limit", "");
                        int online_time_limit = jo_msg.optInt("online_time_limit");
                        int today_alive = jo_msg.optInt("today_alive");
                        String message = jo_msg.optString("message", "");
                        // optString returns a nested object as its JSON text, which is then parsed
                        // again into js_bind.
                        if (msg.contains("bind_idcard")) {
                            JSONObject js_bind = new JSONObject(jo_msg.optString("bind_idcard", ""));
                            is_bind = js_bind.optBoolean("is_bind");
                        }
                        dialog_msg = message;
                        // limit is compared as the string "true". Bound users get message 1, the
                        // verified look; others get message 0.
                        if ("true".equals(limit)) {
                            if (is_bind) {
                                mHandler.sendEmptyMessage(1);
                            } else {
                                mHandler.sendEmptyMessage(0);
                            }
                        } else {
                            if (iLoginUnderAge != null && isNeedLoginCallBack) {
                                iLoginUnderAge.isLoginLimit(false);
                            }
                            // Clears the dialog, alive and sleep alarms before any new ones are
                            // set, so alarms from an earlier refresh cannot fire.
                            cancelAlarmManager(activity);
                            // A missing limit reads as 0 through optInt and schedules nothing.
                            if (online_time_limit > 0) {
                                getLastTime(online_time_limit, today_alive);
                            }
                        }
                        if (msg.contains("login_limit")) {
                            JSONObject js_login_limit = new JSONObject(jo_msg.optString("login_limit", ""));
                            long timeStampSec = System.currentTimeMillis()/1000;
                            // max defaults to now, so a missing max gives time 0 and no alarm.
                            // With now = 1000 and max = 4600, time = 3600 and the sleep alarm
                            // fires in one hour.
                            long max = js_login_limit.optLong("max", timeStampSec);
                            limit_message = js_login_limit.optString("message", "");

                            long time = max-timeStampSec;
                            long time1 = timeStampSec-max;
                            Log.i("SHLog",time1+"还剩"+time+"秒"+"当前时间 = "+timeStampSec+"\\n限制时间="+max);
                            if (time > 0) {
                                limitTime(time);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Alarm callbacks. Dialog work goes through mHandler so showDialog runs from handleMessage.
     * Bound users get message 2, others 3. Both pass isLoginShow false and end alive reporting.
     */
    AlarmBroadcastReceiver.IAlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver.IAlarmBroadcastReceiver() {
        @Override
        public void showUnderAgeDialog() {
            Log.i("SHLog","showUnderAgeDialog");
            if (is_bind) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void sendAlive() {
            // Each ten-minute alive alarm reports 600 seconds.
            underAgeAliveRequest.requestUderAgeAlive("600", SDKSettings.uid);
        }

        @Override
        public void showSleepDialog() {
            mHandler.sendEmptyMessage(4);
        }
    };

    /**
     * Starts the alive timer and sets a one-shot dialog alarm 5 s after today's allowance runs
     * out. With limit 3600 and today_alive 3000, lastTime is 600 and the alarm fires in 605000 ms.
     * A negative remainder puts the trigger in the past, which AlarmManager fires at once.
     */
    private void getLastTime(final int online_time_limit, final int today_alive) {
        underAgeAliveRequest.aliveTimer("600", SDKSettings.uid, receiver);
        int lastTime = online_time_limit - today_alive;
        Log.i("SHLog", "实名框剩余" + lastTime + "秒");
        // This local receiver hides the field of the same name; it only installs the field as the
        // static listener.
        AlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver();
        receiver.setIAlarmBroadcastReceiver(this.receiver);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                activity, 111, intent, 0);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // From KITKAT, set() may defer or batch the alarm, so setExact keeps the trigger time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + lastTime * 1000 + 5000, pendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + lastTime * 1000 + 5000, pendingIntent);
        }
    }

    /**
     * Stops the alive alarm, then shows the dialog with msg. isRealName picks the verified look.
     * isLoginShow is passed on to the re-check after certification. isNeedFinishAlive sends
     * finish_alive.
     */
    public void showDialog(boolean isRealName, final Activity activity, final boolean isLoginShow, final boolean isNeedFinishAlive, String msg) {
        if (underAgeAliveRequest != null) {
            underAgeAliveRequest.cancelAlarm();
        }
        if (isRealName) {
            dialog.setRealDialogView(activity);
        }
        dialog.setMessage(msg);

        // A finishing activity gets no dialog, but the listener and the finish_alive request still
        // go ahead.
        if (!activity.isFinishing()){
            dialog.show();
        }
        dialog.setOnMyDialogClickListener(new UnderAgeDialog.OnMyDialogClickListener() {
            @Override
            public void onConfirmClick(Dialog dialog) {
                // Confirm opens a forced ID certification. On success a fresh UnderAgeRequest
                // queries the server again with the same callback, so the limit is re-checked for
                // the verified user.
                IdCertificationView idCertificationView = new IdCertificationView(activity);
                idCertificationView.setForceView();
                idCertificationView.setIdCertificationBtn(new IdCertificationBtn() {
                    @Override
                    public void onSuccess() {
                        UnderAgeRequest underAgeRequest = new UnderAgeRequest(activity);
                        underAgeRequest.requestShowUnderAgeView(SDKSettings.uid, iLoginUnderAge, isLoginShow);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                // Exit closes the activity and then ends the whole process.
                activity.finish();
                System.exit(0);
            }
        });
        if (isNeedFinishAlive) {
            underAgeFinishAliveRequest = new UnderAgeFinishAliveRequest();
            underAgeFinishAliveRequest.finishUnderAgeAlive(activity, SDKSettings.uid);
        }
    }

    /**
     * Rebuilds each PendingIntent with the same action and request code (111, 222, 333) used when
     * scheduling. Matching intents are equal, so cancel removes those alarms wherever they were
     * set.
     */
    public void cancelAlarmManager(Activity activity) {
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent underAgeDialogIntent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(
                activity, 111, underAgeDialogIntent, 0);
        Intent underAgeAliveIntent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeAlive");
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
                activity, 222, underAgeAliveIntent, 0);
        Intent underAgeSleepTimeIntent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeSleepTime");
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(
                activity, 333, underAgeSleepTimeIntent,0);
        if (pendingIntent1 != null) {
            Log.i("SHLog","cancel underAgeDialog alarm");
            alarm.cancel(pendingIntent1);
        }
        if (pendingIntent2 != null) {
            Log.i("SHLog","cancel underAgeAlive alarm");
            alarm.cancel(pendingIntent2);
        }
        if (pendingIntent3 != null) {
            Log.i("SHLog","cancel underAgeSleepTime alarm");
            alarm.cancel(pendingIntent3);
        }
    }

    /**
     * Sets a one-shot "underAgeSleepTime" alarm time seconds from now, under request code 333. For
     * example, time 3600 gives now + 3600000 ms.
     */
    private void limitTime(long time) {
        AlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver();
        receiver.setIAlarmBroadcastReceiver(this.receiver);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeSleepTime");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                activity, 333, intent, 0);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 1000*time, pendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 1000*time, pendingIntent);
        }
    }

    /**
     * Maps message codes to showDialog arguments. Codes 0 and 1 come from a limited refresh reply
     * (unbound and bound) and keep the login callback. Codes 2 and 3 come from the allowance alarm
     * (bound and unbound). Code 4 is sleep time, shown with limit_message and without
     * finish_alive.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        showDialog(false, activity, true, true, dialog_msg);
                        break;
                    case 1:
                        showDialog(true, activity, true, true, dialog_msg);
                        break;
                    case 2:
                        showDialog(true, activity, false, true, dialog_msg);
                        break;
                    case 3:
                        showDialog(false, activity, false, true, dialog_msg);
                        break;
                    case 4:
                        showDialog(true, activity, false, false, limit_message);
                        break;
                }
            }
        }
    }
}
