/*
 * This class runs SDK initialisation. It gathers identifiers, builds a signed, Base64-encoded
 * parameter, may show the splash dialog, and posts the request asynchronously to index/activate. A
 * successful reply fills SDKSettings with feature flags, contact strings, forced-update data and
 * the bswitch mask. The caller's SdkCallback then gets the result and a tag. When privacy consent
 * is required and not yet stored, the callback waits until the user confirms the notice dialog.
 * requestInit returns true at once, and the outcome arrives only through the callback.
 */
package com.dornebex.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.dornebex.notice.NoticeDialog;
import com.dornebex.pushBroadcast.PushBroadcast;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.MD5;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.third.base.SdkCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init接口
 */
public class RequsetInit {

    /**
     * These are tags passed to onInitCallback. THIRDSTARTINIT is used when the server enables
     * third-party login or payment, and REQUESTINIT otherwise.
     */
    public static final String REQUESTINIT = "requestInit";
    public static final String THIRDSTARTINIT = "thirdStartInit";

    /**
     * count is used only in onError to decide on the timeout toast, and this method does not retry
     * on its own. hashMap must hold a String under "sdkextra".
     */
    public static boolean requestInit(final Activity context, final SdkCallback tCallBack, final  int count, HashMap<String, Object> hashMap) {
        String gameId = SDKSettings.gameId;
        String channelId = SDKSettings.channelId;
        String imei = SDKSettings.imei;
        String platform = "android";
        String version =SDKSettings.version;
        String package_code=SDKSettings.package_code;

        String sign_key = "YOUR_SIGN_KEY";

        // The fallback triggers only on an empty gameId, and it replaces channelId from meta-data
        // as well, even if channelId was already set.
        if (gameId == null || gameId.equals("")) {
            gameId = Utils.GetApplicationMetaData(context,"game_id");
            channelId = Utils.GetApplicationMetaData(context,"channel_id");
        }

        SHLog.i("---------package_code-"+package_code+"---------game_code-"+gameId+"-channel_code-"+channelId+"" +
                "-ifa-"+imei+"-sys_ver-"+version);
        // The toast only warns, and the request is still sent with the missing id.
        if (gameId == null || gameId.equals(""))
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"sh_unconfig_params_tip")));

        // The signed string is gameId,channelId,imei,platform,version, each URL-encoded and joined
        // by commas. For example, "g,c,i,android,1.0" is signed as MD5("g,c,i,android,1.0" +
        // sign_key) with no separator. package_code is only logged and never sent.
        String param = Utils.toURLEncoded(gameId)+","+ Utils.toURLEncoded(channelId)+","+ Utils.toURLEncoded(imei)+",";
        param = param + Utils.toURLEncoded(platform) + "," + Utils.toURLEncoded(version);
        String md5sign = MD5.getMD5(param+sign_key);
        final String base64Str = param+","+md5sign;
        HashMap<String, String> hp = new HashMap<>();
        // The whole "param,md5" string is Base64-encoded. The other fields go alongside it and are
        // not covered by the signature.
        hp.put("param", Utils.getBase64(base64Str));
        hp.put("model",Utils.toURLEncoded(SDKSettings.model));
        hp.put("sdk_ver",Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        hp.put("gameversion",Utils.toURLEncoded(SDKSettings.versionCode));
        hp.put("sdkextra", Utils.toURLEncoded((String)hashMap.get("sdkextra")));
        /*根据assets下是否有sh_start_image.jpg图片，
		    有则显示闪屏界面
		    没有则不显示	 */
        InputStream is = null;
        // The splash shows only when the asset opens. The same check is repeated inside
        // GameSplashDialog. The stream opened here is never read, only closed.
        try {
            is = context.getAssets().open("sh_start_image.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The probe stream is closed before the dialog is built, because GameSplashDialog opens
        // the asset again itself.
        if (is != null) {
            try {
                is.close();
                GameSplashDialog splashDialog = new GameSplashDialog(context,ResourceUtil.getStyleId(context,"welcome_dialog"));
                splashDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 联网操作
        AsyncHttp.doPostAsync(1, "index/activate", hp, new ShHttpResponse(context,context.getString(ResourceUtil.getStringId(context,"shsdk_init_ing"))) {

            @Override
            public void onSuccess(int status, String obj) {
                // A status of 0 means the request succeeded. Any other status reports failure to
                // the caller with an empty tag and shows a toast.
                if (status == 0) {
                    try {
                         SHLog.d(obj);
                         JSONObject jsonObj = new JSONObject(obj);
                        // optBoolean yields false and optString yields "" for missing keys, so
                        // absent features read as disabled and contacts as empty.
                        SDKSettings.isThirdLogin = jsonObj.optBoolean("third_login");
                        SDKSettings.isThirdPayment = jsonObj.optBoolean("third_pay");
                        SDKSettings.isPhoneRegister = jsonObj.optBoolean("phone_register");
                        SDKSettings.kf_phone = jsonObj.optString("kf_phone","");
                        SDKSettings.kf_qq = jsonObj.optString("kf_qq","");
                        SDKSettings.kf_weixin = jsonObj.optString("kf_weixin","");
                        SDKSettings.kf_time = jsonObj.optString("kf_time","");
                        SDKSettings.kf_qqun = jsonObj.optString("kf_qqun","");
                        SDKSettings.lb_title = jsonObj.optString("lb_title","");
                        SDKSettings.lb_content = jsonObj.optString("lb_content","");
                        // A reply without forceupdate asks for no forced update.
                        JSONObject object = jsonObj.optJSONObject("forceupdate");
                        if (object == null) {
                            object = new JSONObject();
                        }
                        SDKSettings.url = object.optString("url","");
                        SDKSettings.md5 = object.optString("md5","");
                        // A forced update is flagged only when forceupdate holds both url and md5
                        // as non-null values. For example, {"url":"x"} with no md5 gives false,
                        // while SDKSettings.md5 becomes "".
                        SDKSettings.isForceUpdate = !object.isNull("url")&&!object.isNull("md5");
                        SDKSettings.isPrivaryPolocy = jsonObj.optBoolean("privacy_policy");
                        // getInt throws if bswitch is missing. That skips the switch decoding and
                        // the push step, yet the callback below still runs with the fields already
                        // assigned.
                        int bswitch = jsonObj.getInt("bswitch");

                        //是否显示邮箱，是否用户协议，是否显示客服中心,是否显示logo
                        InitUtil.ControlKFSwitch(bswitch);
                        //未开启推送时调用推送广播
                        String isPush = Utils.getSharedPreferences(context, "deepsea", "isPush");
                        // The push broadcast starts when the stored isPush value is missing, empty
                        // or "false".
                        if(isPush==null || isPush.equals("false") || isPush.equals("")) {
                            PushBroadcast.startBroadcast(true,context);
                        }

                    } catch (JSONException e) {
                        SHLog.e("Constant.INIT_FAILED : "+e.toString());
                    }
                    String isAgreePrivacy = Utils.getSharedPreferences(context, "deepsea", "isAgreePrivacyPolicy");
                    // Consent takes priority over the normal callback. When the notice dialog is
                    // shown, onInitCallback is deferred to its confirm button.
                    if(SDKSettings.isPrivaryPolocy && (isAgreePrivacy==null || isAgreePrivacy.equals("false") || isAgreePrivacy.equals(""))) {
                        showNoticeDialog(context,tCallBack);
                    }else if(SDKSettings.isThirdLogin || SDKSettings.isThirdPayment){
                        tCallBack.onInitCallback(true,THIRDSTARTINIT);
                    } else {
                        tCallBack.onInitCallback(true,REQUESTINIT);
                    }
                } else {
                    tCallBack.onInitCallback(false,"");
                    ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"shsdk_init_fail")));
                }
            }

            @Override
            public void onError(int status, String obj) {
                // onError reports nothing to tCallBack. Only when count is 4 or more does it show
                // the timeout toast; otherwise the failure is silent.
                if (count > 3){
                    ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"shsdk_request_time_out_tip")));

                }
            }
        });
        return true;
    }

    /**
     * The user accepts or refuses the privacy notice here. Accepting stores consent and completes
     * init, while refusing closes the Activity.
     */
    private static void showNoticeDialog(final Activity activity, final SdkCallback tCallBack) {
        NoticeDialog noticeDialog = new NoticeDialog(activity);
        noticeDialog.setOnNoticeDialogClickListener(new NoticeDialog.OnNoticeDialogClickListener() {
            @Override
            public void onConfirmClick(Dialog dialog) {
                // Consent is written under the same preferences name and key that requestInit
                // passes to Utils.getSharedPreferences, so later launches skip this dialog.
                SharedPreferences sp = activity.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                //将isAgreePrivacyPolicy储存起来，true：已同意；
                editor.putString("isAgreePrivacyPolicy","true");
                // commit writes synchronously, so the consent is stored before the init callback
                // fires.
                editor.commit();
                if(SDKSettings.isThirdLogin || SDKSettings.isThirdPayment){
                    tCallBack.onInitCallback(true,THIRDSTARTINIT);
                } else {
                    tCallBack.onInitCallback(true,REQUESTINIT);
                }
                dialog.cancel();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                // Refusing never calls tCallBack. The Activity is finished instead.
                dialog.cancel();
                activity.finish();
            }
        });
        noticeDialog.show();
    }

}
