/*
 * Tells the server at user_health/finish_alive that the user's alive reporting has ended. It sends
 * package code, uid, the SDKSettings.imei value as ifa and the SDK version. The post runs
 * asynchronously: a success is only logged and errors are ignored. The class holds no state, so
 * one instance can serve any number of calls.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.util.Log;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.Utils;

import java.util.HashMap;

public class UnderAgeFinishAliveRequest {

    public void finishUnderAgeAlive(final Activity activity, String uid) {
        String package_code = SDKSettings.package_code;
        HashMap<String, String> map = new HashMap<>();
        map.put("package_code", package_code);
        map.put("uid", uid);
        map.put("ifa", SDKSettings.imei);
        map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        map.put("system", "android");
        AsyncHttp.doPostAsync(2, "user_health/finish_alive", map, new ShHttpResponse(null, activity.getString(ResourceUtil.getStringId(activity, "shsdk_underage_limit"))) {
            @Override
            public void onSuccess(int code, String msg) {
                Log.i("SHLog", "SDK921_USER_FINISH_ALIVE onSuccess code=" + code + "---message= " + msg);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }
}
