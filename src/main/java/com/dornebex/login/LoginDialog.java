/*
 * Hosts one non-cancelable dialog whose content is swapped between login, registration and
 * user-center layouts, each found by resource name. Screens such as UserCenter take this dialog
 * and call setContentView on it, so only one screen shows at a time. The public context and
 * callback fields let those screens reach the host activity and report login results.
 */
package com.dornebex.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.usercenter.PhoneRegistLayout;
import com.dornebex.usercenter.RegistLayout;
import com.dornebex.util.ResourceUtil;

/**
 * 登录对话框，登录、注册、用户中心等界面都显示在其中
 */
public class LoginDialog extends Dialog {

	public Activity context;
	public LoginCallback callback;

	public LoginDialog(Activity context, LoginCallback callback) {
		super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
		this.context = context;
		this.callback = callback;
		// The back key cannot close the dialog, so screens leave it only through their own buttons
		// or by a dismiss after login.
		setCancelable(false);
	}

	/**
	 * 显示用户注册协议，返回时回到发起的界面
	 * @param from 1：帐号注册界面，2：手机注册界面
	 */
	public void gotoRegistItem(final int from) {
		// Any value of from other than 1 returns to phone registration.
		setContentView(ResourceUtil.getLayoutId(context, "sh_regist_item_dialog"));
		findViewById(ResourceUtil.getId(context, "regist_item_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (from == 1) {
					new RegistLayout(LoginDialog.this, ResourceUtil.getLayoutId(context, "sh_regist_dialog"));
				} else {
					new PhoneRegistLayout(LoginDialog.this, ResourceUtil.getLayoutId(context, "sh_regist_phone_dialog"));
				}
			}
		});
	}
}
