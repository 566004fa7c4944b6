/*
 * Presenter for the two-step phone verification. getCertificationCode asks the server to send an
 * SMS code, and reqCertification then submits the phone number together with that code. Both check
 * configuration and input first, show a toast and return without a request on bad input, then pack
 * the SDK settings with RSAUtils and queue an asynchronous UserModel request.
 * onResponseAsyncTaskRender routes each reply by its request id to the matching view callback.
 */
package com.dornebex.certification;

import android.content.Context;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.IUserModel;
import com.dornebex.login.UserModel;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;

public class PhoneCertificationPresent extends BasePresenter<IPhoneCertificationView> {
    private IUserModel userModel;

    public PhoneCertificationPresent(){
        userModel = new UserModel();
    }
    /**
     * 首先获取手机验证码
     */
    public void getCertificationCode(Context context, String phoneNO) {
        if (!checkConfigParams(context)) {
            return;
        }
        if (phoneNO == null || phoneNO.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_phone")));
            return;
        }
        // Only the length is checked, and it must be exactly 11 characters; the characters
        // themselves are not checked. For example, a 10-digit "1380000000" is rejected, while any
        // 11 characters pass.
        if (phoneNO.length() != 11) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_right_pwd_tip")));
            return;
        }
        // The phone number goes in the second array, separate from the settings, and the flag is
        // true, as in the ID flow.
        String values = RSAUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token},
                new String[]{phoneNO}, null, true);
        addRequestAsyncTask(userModel.getCertificationCode(values),
                context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code")));
    }

    /**
     * 先通过手机验证码进行验证
     */
    public void reqCertification(Context context, String phoneNO, String code) {
        if (!checkConfigParams(context)) {
            return;
        }
        if (phoneNO == null || phoneNO.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_phone")));
            return;
        }
        if (phoneNO.length() != 11) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_right_pwd_tip")));
            return;
        }
        // The code is only checked for being non-empty; its length and format are left to the
        // server.
        if (code == null || code.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_code")));
            return;
        }
        // For the submit, the code is added as the third array and the flag switches to false,
        // unlike the code request.
        String values = RSAUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token},
                new String[]{phoneNO}, new String[]{code}, false);
        addRequestAsyncTask(userModel.reqCertification(values),
                context.getString(ResourceUtil.getStringId(context, "shsdk_band_phone")));
    }

    /***************************************************************************
     * 用户绑定手机返回api
     */

    @Override
    protected void onResponseAsyncTaskRender(String requestID, int respCode, String responseStr, String errorMsg) {
        // Each request id maps to its own callback. Unknown ids are ignored, and results arriving
        // after the view detaches are dropped.
        if (requestID.equals("userExt/bind_phone_pin")) {
            if (getView() != null) {
                getView().receiveGetCertificationCode(respCode, responseStr);
            }

        } else if (requestID.equals("userExt/act_bind_phone")) {
            if (getView() != null) {
                getView().receiveReqCertification(respCode, responseStr);
            }
        }
    }
}
