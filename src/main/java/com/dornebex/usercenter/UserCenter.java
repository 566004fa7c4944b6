/*
 * Base for the user-center screens. onShow must run first: it stores the dialog and its context,
 * swaps in the layout and wires the four tabs plus back and commit to onClick. Most tab clicks
 * build a new screen and call its onShow, which replaces the whole content view, so the old screen
 * object is dropped. The email tab goes through InitUtil.isShowEmail instead, and commit calls the
 * subclass's onButtonClick.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.util.ResourceUtil;

/**
 * 用户中心界面的基类：顶部切换栏（修改密码、找回密码、绑定邮箱、绑定手机）、返回和提交按钮
 */
public abstract class UserCenter implements View.OnClickListener {
	protected LoginDialog loginDialog;
	protected Context context;
	protected Button findPwd, modifyPwd;

	/** 点击提交按钮 */
	public abstract void onButtonClick();

	public void onShow(LoginDialog loginDialog, int layoutId) {
		this.loginDialog = loginDialog;
		this.context = loginDialog.context;
		loginDialog.setContentView(layoutId);

		// Every layout passed in must contain all six IDs: an unknown name gives ID 0,
		// findViewById returns null and setOnClickListener throws.
		modifyPwd = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "modify_pwd"));
		findPwd = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "find_pwd"));
		modifyPwd.setOnClickListener(this);
		findPwd.setOnClickListener(this);
		loginDialog.findViewById(ResourceUtil.getId(context, "band_email")).setOnClickListener(this);
		loginDialog.findViewById(ResourceUtil.getId(context, "band_phone")).setOnClickListener(this);
		loginDialog.findViewById(ResourceUtil.getId(context, "usercener_back")).setOnClickListener(this);
		loginDialog.findViewById(ResourceUtil.getId(context, "usercenter_commit")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(context, "modify_pwd")) {
			new ModifyPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_modify_pwd_dialog"));
		} else if (id == ResourceUtil.getId(context, "find_pwd")) {
			new FindPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_find_pwd_dialog"));
		} else if (id == ResourceUtil.getId(context, "band_email")) {
			// No BandEmail is built here; InitUtil.isShowEmail handles this tab.
			InitUtil.isShowEmail(loginDialog, context);
		} else if (id == ResourceUtil.getId(context, "band_phone")) {
			new BandPhone().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_band_phone_dialog"));
		} else if (id == ResourceUtil.getId(context, "usercener_back")) {
			// Back leaves the user center for the login layout.
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
		} else if (id == ResourceUtil.getId(context, "usercenter_commit")) {
			onButtonClick();
		}
	}
}
