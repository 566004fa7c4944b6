/*
 * Phone-binding screen, with two steps on one layout. The get-code button posts account, password
 * and phone to user/phone_bind2. The commit button posts the same three plus the code to
 * user/phone_bind_verify. Both steps run the same local checks first and share one mapping of
 * server error codes to tips, and a successful bind returns the dialog to the login layout.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.login.LoginDialog;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

/**
 * 绑定手机界面：帐号和密码验证后向手机发送验证码，再用验证码完成绑定
 */
public class BandPhone extends UserCenter {
	private EditText accountEdit, pwdEdit, phoneEdit, codeEdit;

	@Override
	public void onShow(LoginDialog loginDialog, int layoutId) {
		super.onShow(loginDialog, layoutId);
		loginDialog.findViewById(ResourceUtil.getId(context, "band_phone")).setEnabled(false);

		accountEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "usercenter_account_edit"));
		pwdEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "band_pwd_edit"));
		phoneEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "band_phone_edit"));
		codeEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "band_code_edit"));
		// This button exists only in this layout, so it gets the same listener, and onClick routes
		// it before the base class sees it.
		loginDialog.findViewById(ResourceUtil.getId(context, "band_get_code")).setOnClickListener(this);

		String uname = Utils.getSharedPreferences(context, "deepsea", "username");
		if (uname != null && !uname.equals("")) {
			accountEdit.setText(uname);
		}
		((TextView) loginDialog.findViewById(ResourceUtil.getId(context, "sh_verson"))).setText(SDKSettings.SDK_VERSION);
	}

	@Override
	public void onClick(View v) {
		// Every other ID falls through to UserCenter.onClick for tabs, back and commit.
		if (v.getId() == ResourceUtil.getId(context, "band_get_code")) {
			getCode();
		} else {
			super.onClick(v);
		}
	}

	/** 获取绑定手机的验证码 */
	private void getCode() {
		String account = accountEdit.getEditableText().toString();
		String pwd = pwdEdit.getEditableText().toString();
		String phone = phoneEdit.getEditableText().toString();
		if (!checkInput(account, pwd, phone)) {
			return;
		}

		// gameId,channelId,account,pwd,phone, URL-encoded and unsigned; the verify call sends the
		// same five followed by the code.
		String values = RSAUtils.getRegisterAndLoginParams(new String[] { SDKSettings.gameId, SDKSettings.channelId },
				new String[] { account, pwd, phone }, null, false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("param", Utils.getBase64(values));
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));

		AsyncHttp.doPostAsync(1, "user/phone_bind2", map, new ShHttpResponse((Activity) context, context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code"))) {

			@Override
			public void onSuccess(int code, String msg) {
				if (code == 0) {
					// This only confirms the request. Nothing is kept, so onButtonClick sends
					// whatever the fields hold when commit is pressed.
					showTip("shsdk_band_code_sent");
				} else {
					showBandError(code, "shsdk_get_phone_code_fail");
				}
			}

			@Override
			public void onError(int code, String msg) {
				showTip("shsdk_request_time_out_tip");
			}
		});
	}

	/** 用验证码完成绑定 */
	@Override
	public void onButtonClick() {
		String account = accountEdit.getEditableText().toString();
		String pwd = pwdEdit.getEditableText().toString();
		String phone = phoneEdit.getEditableText().toString();
		String code = codeEdit.getEditableText().toString();
		// The fields are read again, so any edit made after getting the code goes into the verify
		// request.
		if (!checkInput(account, pwd, phone)) {
			return;
		}
		if (code.equals("")) {
			showTip("shsdk_band_need_code");
			return;
		}

		String values = RSAUtils.getRegisterAndLoginParams(new String[] { SDKSettings.gameId, SDKSettings.channelId },
				new String[] { account, pwd, phone }, new String[] { code }, false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("param", Utils.getBase64(values));
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));

		AsyncHttp.doPostAsync(1, "user/phone_bind_verify", map, new ShHttpResponse((Activity) context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_phone"))) {

			@Override
			public void onSuccess(int code, String msg) {
				if (code == 0) {
					showTip("shsdk_band_phone_success");
					new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
				} else {
					showBandError(code, "shsdk_band_phone_fail");
				}
			}

			@Override
			public void onError(int code, String msg) {
				showTip("shsdk_request_time_out_tip");
			}
		});
	}

	/**
	 * Checks run in order and only the first failing one shows a tip. The phone must be exactly 11
	 * characters after trimming, so a 10-character entry shows sh_input_your_number.
	 */
	private boolean checkInput(String account, String pwd, String phone) {
		if (account.equals("")) {
			showTip("shsdk_band_need_account");
		} else if (pwd.equals("")) {
			showTip("shsdk_band_need_pwd");
		} else if (phone.equals("")) {
			showTip("shsdk_band_need_phone");
		} else if (phone.trim().length() != 11) {
			showTip("sh_input_your_number");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * -7, -8 and -9 get fixed tips for phone already bound, account already bound and wrong
	 * password. Any other code shows otherTip, the failure tip of the step that called.
	 */
	private void showBandError(int code, String otherTip) {
		if (code == -7) {
			showTip("shsdk_band_phone_hasband");
		} else if (code == -8) {
			showTip("shsdk_band_account_hasband");
		} else if (code == -9) {
			showTip("shsdk_band_pwd_error");
		} else {
			showTip(otherTip);
		}
	}

	private void showTip(String name) {
		ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, name)));
	}
}
