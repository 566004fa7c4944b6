/*
 * One way of logging in: it reads its inputs from the map and reports through the callback.
 */
package com.dornebex.login;

import android.content.Context;

import com.dornebex.sdk.callback.LoginCallback;

import java.util.HashMap;

/**
 * 登录方式
 */
public interface LoginMethod {

	void login(HashMap<String, Object> map, Context context, LoginCallback callback);
}
