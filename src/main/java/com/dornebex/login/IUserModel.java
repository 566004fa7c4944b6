/*
 * Each method takes the form text to post and returns the matching account request as an
 * AsyncHttpRequest, the type BasePresenter.addRequestAsyncTask sends. The requests run from login,
 * registration and passwords to phone and email binding, real-name checks and user info.
 */
package com.dornebex.login;

import com.dornebex.network.AsyncHttpRequest;

/**
 * 用户相关接口的请求
 */
public interface IUserModel {

	AsyncHttpRequest userLogin(String postString);

	AsyncHttpRequest userRegist(String postString);

	AsyncHttpRequest userPhoneRegist(String postString);

	AsyncHttpRequest userGetRandomRegistAccount(String postString);

	AsyncHttpRequest userGetRegistCode(String postString);

	AsyncHttpRequest userPhoneSetPwd(String postString);

	AsyncHttpRequest userFindPwd(String postString);

	AsyncHttpRequest userModifyPwd(String postString);

	AsyncHttpRequest userBandPhoneGetCode(String postString);

	AsyncHttpRequest userBandPhone(String postString);

	AsyncHttpRequest userBandEmail(String postString);

	AsyncHttpRequest reqCertificationById(String postString);

	AsyncHttpRequest reqCertification(String postString);

	AsyncHttpRequest getCertificationCode(String postString);

	AsyncHttpRequest userGetUnBandPhoneCode(String postString);

	AsyncHttpRequest userUnBandPhone(String postString);

	AsyncHttpRequest userUnBandEmail(String postString);

	AsyncHttpRequest userGetUserInfo(String postString);

	AsyncHttpRequest userHealthLimit(String postString);
}
