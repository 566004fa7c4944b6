/*
 * Presenter for ID-based real-name verification. It rejects missing input with a toast, packs the
 * game, channel, token, name and ID number through RSAUtils, and queues an asynchronous request
 * built by UserModel. Replies arrive in onResponseAsyncTaskRender, which forwards only the
 * "userExt/act_realname" result to the attached view.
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

public class IdCertificationlPresent extends BasePresenter<IIdCertificationView> {
    private IUserModel userModel;

    public IdCertificationlPresent(){
        userModel = new UserModel();
    }
    /**
     * 根据身份证信息进行实名验证
     */
    public void reqCertificationById(Context context, String name, String id_card) {
        // Stops before any input check when the base class reports missing configuration.
        if (!checkConfigParams(context)) {
            return;
        }
        if (name == null || name.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "sh_input_realname")));
            return;
        }

        if (id_card == null || id_card.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "sh_id_certification_fail_tip")));
            return;
        }

        // All five values go in the first array in this fixed order. The other arrays are left
        // empty or null, unlike the phone flow.
        String values = RSAUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token, name, id_card},
                new String[]{}, null, true);
        addRequestAsyncTask(userModel.reqCertificationById(values),
                context.getString(ResourceUtil.getStringId(context, "sh_id_certification_ing")));
    }

    /***************************************************************************
     * 实名认证返回api
     */

    @Override
    protected void onResponseAsyncTaskRender(String requestID, int respCode, String responseStr, String errorMsg) {
        // Other request ids are ignored. If the view has already detached, the result is dropped.
        if (requestID.equals("userExt/act_realname")) {
            if (getView() != null) {
                getView().receiveUserReqCertification(respCode, responseStr);
            }
        }
    }
}
