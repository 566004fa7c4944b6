/*
 * Runs the SDK's work for one host Activity. init stores the Activity and callbacks, fills the
 * shared SDKSettings, registers thirdCallback with ThirdSDK and starts the init request. Login,
 * pay, share, exit and customer service each open a dialog or chooser, or start a module; the
 * modules answer through thirdCallback or loginCallback, which turn the answers into SdkCallback
 * calls. The lifecycle methods take down and restore the floating ball, whose controller ListBean
 * holds and logout clears.
 */
package com.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dornebex.crash.UploadErrorInfo;
import com.dornebex.floatingView.FloatingViewController;
import com.dornebex.floatingView.RequestShowFloatView;
import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.forcedUpdate.UpdateWarnDialog;
import com.dornebex.init.RequsetInit;
import com.dornebex.login.LoginDialog;
import com.dornebex.pay.PayWith921;
import com.dornebex.pay.notify.PaymentNotify;
import com.dornebex.permission.PermissionManager;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.underAgeHealth.ILoginUnderAge;
import com.dornebex.underAgeHealth.UnderAgeFinishAliveRequest;
import com.dornebex.underAgeHealth.UnderAgeRequest;
import com.dornebex.usercenter.KFServiceLayout;
import com.dornebex.usercenter.LoginLayout;
import com.dornebex.usercenter.QuickLoginLayout;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import third.sdk.ThirdSDK;

/**
 * The SDK's facade: GameClientSDK calls it, it starts the modules and turns their results into
 * com.client.SdkCallback calls.
 */
public class Sdk {

    /**
     * Copied into SDKSettings.SDK_VERSION by init, where the other modules read it.
     */
    private static final String SDK_VERSION = "1.0.0";
    // The server's pay notify path (PaymentNotify posts the order's fields to it).
    private static final String PAY_NOTIFY_PATH = "pay/notify";
    /**
     * Server path that uploadInfo posts the role fields to, as request type 1.
     */
    private static final String ROLE_REPORT_PATH = "report/role";

    private static Sdk sdk = null;

    /**
     * Set by init and used by every dialog, intent and module start below; the lifecycle methods
     * take their own Activity instead.
     */
    private Activity activity;
    private SdkCallback sdkCallback;
    private InitCallback initCallback;
    private PermissionManager permissionManager;
    private UnderAgeRequest underAgeRequest;
    /**
     * Fields of the latest pay call, kept until the pay module's init answer arrives and
     * onPayInitCallback builds the order from them; a second pay call before that answer replaces
     * them.
     */
    private HashMap<String, Object> payMap;
    private PaymentNotify paymentNotify;

    private Sdk() {
    }

    /**
     * The null check runs inside the class lock, so two threads calling at once still get one
     * instance.
     */
    public static Sdk getInstance() {
        synchronized (Sdk.class) {
            if (sdk == null) {
                sdk = new Sdk();
            }
        }
        return sdk;
    }

    /**
     * The modules' callback: init, pay and user center report here (directly or through ThirdSDK).
     */
    private final com.third.base.SdkCallback thirdCallback = new com.third.base.SdkCallback() {
        @Override
        public void onInitCallback(boolean success, String info) {
            SHLog.i("onInitCallback success=" + success + ", info=" + info);
            // While SDKSettings.isForceUpdate is set, a successful init is not reported: neither
            // the host nor initCallback hears of it, and the player can only open the update
            // address or leave.
            if (success && SDKSettings.isForceUpdate) {
                showUpdateWarnDialog();
                return;
            }
            // GameClientSDK passes only a success on to the page.
            sdkCallback.onSdkInitCallback(success, info);
            // initCallback is optional; a host that passes null gets only the SdkCallback call.
            if (initCallback != null) {
                initCallback.onInitCallback(success, info);
            }
        }

        @Override
        public void onPayInitCallback(boolean success, String info) {
            SHLog.i("onPayInitCallback success=" + success + ", info=" + info);
            // Only a success whose info equals PayWith921.REQUESTPAYINIT leads to an order;
            // anything else reports a failed payment with that info. The order holds the notify
            // path, the order number and every string of the Bundle kept in payMap under bundle,
            // with nulls turned into empty strings; a Bundle key named url or order_num overwrites
            // the earlier entry because it is put later.
            if (success && PayWith921.REQUESTPAYINIT.equals(info)) {
                HashMap<String, String> order = new HashMap<String, String>();
                order.put("url", PAY_NOTIFY_PATH);
                order.put("order_num", valueOf(payMap.get("order_num")));
                Bundle bundle = (Bundle) payMap.get("bundle");
                for (String key : bundle.keySet()) {
                    order.put(key, valueOf(bundle.getString(key)));
                }
                if (paymentNotify == null) {
                    paymentNotify = new PaymentNotify();
                }
                // Handed to PaymentNotify as message code 1, with the order map as its object.
                Message message = paymentNotify.obtainMessage(1, order);
                paymentNotify.sendMessage(message);
            } else {
                sdkCallback.onSdkPaymentCallback(false, info);
            }
        }

        @Override
        public void onUserCenterCallback(boolean success, String info) {
            // The host opens its own user center (OpenUserCenter with isThirdLogin); the bridge has no call for it.
            SHLog.i("onUserCenterCallback success=" + success + ", info=" + info);
        }

        @Override
        public void onPayFinishCallback(boolean success, String info) {
            SHLog.i("onPayFinishCallback success=" + success + ", info=" + info);
            sdkCallback.onSdkPaymentCallback(success, info);
        }
    };

    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginSuccess(final String userJson) {
            // 登录成功后先做防沉迷检查，未受限才回调登录
            underAgeRequest = new UnderAgeRequest(activity);
            // A new check is made on every login and kept in underAgeRequest so logout can cancel
            // its alarm. When the check shows its limit view, no login callback is sent from here.
            // The floating ball is requested only after the success is reported.
            underAgeRequest.requestShowUnderAgeView(SDKSettings.uid, new ILoginUnderAge() {
                @Override
                public void isLoginLimit(boolean isLoginShow) {
                    if (!isLoginShow) {
                        sdkCallback.onSdkLoginCallback(true, userJson);
                        RequestShowFloatView.requestShowFloatView(activity);
                    }
                }
            }, true);
        }

        @Override
        public void onLoginError(String msg) {
            // A failed login goes to the host with the module's message as info.
            sdkCallback.onSdkLoginCallback(false, msg);
        }
    };

    /**
     * Must run before any other method, since they all use the Activity and sdkCallback stored
     * here. The game and channel IDs and both server addresses come from the application
     * meta-data, and the device and app details go into the shared SDKSettings that the request
     * modules read.
     */
    public void init(Activity activity, SdkCallback sdkCallback, InitCallback initCallback) {
        this.activity = activity;
        this.sdkCallback = sdkCallback;
        this.initCallback = initCallback;

        SDKSettings.gameId = Utils.GetApplicationMetaData(activity, "game_id");
        SDKSettings.channelId = Utils.GetApplicationMetaData(activity, "channel_id");
        SDKSettings.sdkApiUrl = Utils.GetApplicationMetaData(activity, "sdk_api_url");
        SDKSettings.healthApiUrl = Utils.GetApplicationMetaData(activity, "sdk_health_url");
        SDKSettings.imei = Utils.getImei(activity);
        SDKSettings.system = "android";
        SDKSettings.model = Build.MODEL;
        SDKSettings.version = Build.VERSION.RELEASE;
        SDKSettings.package_code = activity.getPackageName();
        SDKSettings.SDK_VERSION = SDK_VERSION;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // A missing versionName is stored as an empty string; if the package lookup fails,
            // both version fields keep their earlier values and init carries on.
            SDKSettings.versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
            SDKSettings.versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            SHLog.e("init getPackageInfo : " + e.toString());
        }

        // ThirdSDK gets thirdCallback before any request starts, so the results it forwards reach
        // the same handler that RequsetInit is given directly below.
        ThirdSDK.getInstance().setSdkCallback(thirdCallback);

        permissionManager = new PermissionManager(activity);
        permissionManager.checkPermission(activity);

        UploadErrorInfo.uploadErrorInfo(activity, "");

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("sdkextra", "");
        // Request type 1 with an empty sdkextra; the answer comes back in
        // thirdCallback.onInitCallback.
        RequsetInit.requestInit(activity, thirdCallback, 1, map);
    }

    private void showUpdateWarnDialog() {
        UpdateWarnDialog.Builder builder = new UpdateWarnDialog.Builder(activity);
        builder.setMessage(activity.getString(ResourceUtil.getStringId(activity, "shsdk_force_update_tip")));
        builder.setLeftText(activity.getString(ResourceUtil.getStringId(activity, "shsdk_force_update")));
        builder.setRightText(activity.getString(ResourceUtil.getStringId(activity, "shsdk_force_update_exit")));
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 强制更新：对话框不关闭，打开更新地址
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SDKSettings.url)));
            }
        });
        // Leaving closes the dialog and finishes the host Activity, and the init result is never
        // reported.
        builder.setnegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.Create().show();
    }

    /**
     * Chooses the screen by the username saved in the deepsea preferences: with one saved, the
     * quick login layout is attached; without one, the full login layout is shown. Both paths end
     * in loginCallback. For example, a first call shows the form, and a call after a username has
     * been saved takes the quick path.
     */
    public void login() {
        LoginDialog loginDialog = new LoginDialog(activity, loginCallback);
        SharedPreferences sp = activity.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(sp.getString("username", ""))) {
            // The quick login shows its own dialog; LoginDialog shows only when the player switches user.
            new QuickLoginLayout(loginDialog, ResourceUtil.getLayoutId(activity, "sh_quick_login_dialog"));
        } else {
            new LoginLayout(loginDialog, ResourceUtil.getLayoutId(activity, "sh_login_dialog"));
            loginDialog.show();
        }
    }

    /**
     * Sends every top-level key as a string field, so {"role_id":7,"level":3} posts role_id=7 and
     * level=3, and a nested object goes as its JSON text. Malformed JSON is only logged and
     * nothing is sent; the host gets no callback in any case.
     */
    public void uploadInfo(String roleInfo) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(roleInfo);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            SHLog.e("uploadInfo : " + e.toString());
            return;
        }
        AsyncHttp.doPostAsync(1, ROLE_REPORT_PATH, params, new ShHttpResponse(null, null) {
            @Override
            public void onSuccess(int code, String msg) {
                SHLog.i("uploadInfo code=" + code + ", msg=" + msg);
            }

            @Override
            public void onError(int code, String message) {
                SHLog.e("uploadInfo error code=" + code + ", message=" + message);
            }
        });
    }

    /**
     * Takes only the nine keys below, a missing key becoming an empty string and any other key
     * being dropped; malformed JSON is reported to the host at once as a failed payment.
     */
    public void pay(String payInfo) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(payInfo);
            String[] keys = {"role_id", "role_name", "role_level", "server_id", "server_name", "game_no",
                    "pay_money", "product_name", "ext"};
            for (String key : keys) {
                map.put(key, json.optString(key, ""));
            }
        } catch (JSONException e) {
            SHLog.e("pay : " + e.toString());
            sdkCallback.onSdkPaymentCallback(false, e.getMessage());
            return;
        }
        // The logged-in user goes with the request; uid and uname are empty after logout.
        map.put("uid", SDKSettings.uid);
        map.put("uname", SDKSettings.uname);
        map.put("SdkCallback", thirdCallback);
        map.put("sdkextra", "");
        // Stored before the request starts, because onPayInitCallback reads it when the module
        // answers.
        payMap = map;
        PayWith921.requestInitPay(map, activity, null);
    }

    public void share(String shareInfo) {
        try {
            JSONObject json = new JSONObject(shareInfo);
            String title = json.optString("title", "");
            String text = json.optString("text", "");
            String link = json.optString("link", "");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The title is both the subject and the chooser's title. A non-empty link follows the
            // text after a space, so text "Hi" and link "L" send "Hi L". Malformed JSON is only
            // logged and no chooser opens.
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(link) ? text : text + " " + link);
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (JSONException e) {
            SHLog.e("share : " + e.toString());
        }
    }

    /**
     * Ends the live session of the logged-in uid and stops the last login's check alarm. It
     * removes the floating ball and clears its controller so onResume does not bring it back, then
     * empties the user fields and always reports success.
     */
    public void logout() {
        if (!TextUtils.isEmpty(SDKSettings.uid)) {
            new UnderAgeFinishAliveRequest().finishUnderAgeAlive(activity, SDKSettings.uid);
        }
        if (underAgeRequest != null) {
            underAgeRequest.cancelAlarmManager(activity);
        }
        FloatingViewController controller = ListBean.getCONTROLLER();
        if (controller != null) {
            controller.removeAllWindow();
            ListBean.setCONTROLLER(null);
        }
        SDKSettings.uid = "";
        SDKSettings.uname = "";
        SDKSettings.token = "";
        sdkCallback.onSdkLogoutCallback(true, "logout");
    }

    public void exit() {
        // Only the confirm button reports an exit to the host, which decides what to do; cancel
        // closes the dialog with no callback.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(ResourceUtil.getStringId(activity, "shsdk_exit_tip")))
                .setPositiveButton(activity.getString(ResourceUtil.getStringId(activity, "shsdk_sure")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                sdkCallback.onSdkExitCallback(true, "exit");
                            }
                        })
                .setNegativeButton(activity.getString(ResourceUtil.getStringId(activity, "shsdk_exit_cancel")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    public void showCustomerService() {
        // The login dialog serves as the container for the customer service layout.
        LoginDialog loginDialog = new LoginDialog(activity, loginCallback);
        new KFServiceLayout(loginDialog, ResourceUtil.getLayoutId(activity, "sh_kf_dialog"));
        loginDialog.show();
    }

    // The floating ball lives in the Activity's window: it is taken off while the Activity is
    // paused or destroyed and put back on the Activity that resumes (FloatingViewController.init
    // adds it again).
    public void onResume(Activity ac) {
        if (ListBean.getCONTROLLER() != null) {
            FloatingViewController.getSdkInstance(ac).init();
        }
    }

    /**
     * The controller stays in ListBean, unlike in logout, which is what lets onResume put the ball
     * back.
     */
    public void onPause(Activity ac) {
        FloatingViewController controller = ListBean.getCONTROLLER();
        if (controller != null) {
            controller.removeAllWindow();
        }
    }

    public void onDesotry(Activity ac) {
        FloatingViewController controller = ListBean.getCONTROLLER();
        if (controller != null) {
            controller.removeAllWindow();
        }
    }

    public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.requestPermissionsResult(ac, requestCode, permissions, grantResults);
    }

    // No module needs the calls below; they are kept so the host can forward its whole lifecycle.
    public void onStop(Activity ac) {
    }

    public void onStart(Activity ac) {
    }

    public void onRestart(Activity ac) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onNewIntent(Activity ac, Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String valueOf(Object value) {
        // Null becomes an empty string rather than the text null that String.valueOf would give.
        return value == null ? "" : value.toString();
    }
}
