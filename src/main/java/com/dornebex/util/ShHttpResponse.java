/*
 * Base callback whose loading helpers act only when an Activity was given, so passing null runs a
 * request with no progress dialog at all.
 */
package com.dornebex.util;

import android.app.Activity;

import com.dornebex.common.utils.ProgressDialogUtils;

/**
 * AsyncHttp的回调：有Activity时，请求期间显示带loadingText的进度框，收到应答时关闭。
 * onSuccess收到服务器的code和msg（对象或数组为其JSON文本），onError收到连接失败或非200的应答。
 */
public abstract class ShHttpResponse {
    private Activity activity;
    private String loadingText;

    public ShHttpResponse(Activity activity, String loadingText) {
        this.activity = activity;
        this.loadingText = loadingText;
    }

    /**
     * Package-private, so only classes in com.dornebex.util can show or hide the dialog around a
     * request.
     */
    void showLoading() {
        if (activity != null) {
            ProgressDialogUtils.show(activity, loadingText);
        }
    }

    void hideLoading() {
        if (activity != null) {
            ProgressDialogUtils.dismiss();
        }
    }

    public abstract void onSuccess(int code, String msg);

    public abstract void onError(int code, String message);
}
