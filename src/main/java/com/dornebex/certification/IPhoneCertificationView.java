/*
 * View callbacks for phone verification: one reports the SMS code request, the other reports the
 * final verification submit.
 */
package com.dornebex.certification;

import com.dornebex.base.IBaseView;

public interface IPhoneCertificationView extends IBaseView {

    //获取验证码返回结果
    void receiveGetCertificationCode(int result, String resultInfo);
    //手机实名认证返回结果
    void receiveReqCertification(int result,String resultInfo);
}
