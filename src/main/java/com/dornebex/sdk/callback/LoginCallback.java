package com.dornebex.sdk.callback;

/**
 * 登录结果回调
 */
public interface LoginCallback {

	/** 登录成功，userJson 为服务器返回的用户信息 */
	void onLoginSuccess(String userJson);

	/** 登录失败 */
	void onLoginError(String msg);
}
