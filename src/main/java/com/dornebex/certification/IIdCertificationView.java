/*
 * View callback that receives the server result of an ID-based real-name verification.
 */
package com.dornebex.certification;

import com.dornebex.base.IBaseView;

public interface IIdCertificationView extends IBaseView {
    //实名认证返回结果
    void receiveUserReqCertification(int result,String resultInfo);
}
