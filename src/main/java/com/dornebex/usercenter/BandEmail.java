/*
 * Email-binding screen of the user center. It prefills the account saved by the last login and
 * checks the three fields locally. Then it posts the game and channel IDs with account, password
 * and email to user/mail_bind. On success the dialog returns to the login layout; the server code
 * chooses which toast appears.
 */
package com.dornebex.usercenter;

import android.app.Activity;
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
 * 绑定邮箱界面
 */
public class BandEmail extends UserCenter {
	private EditText accountEdit, pwdEdit, emailEdit;

	@Override
	public void onShow(LoginDialog loginDialog, int layoutId) {
		super.onShow(loginDialog, layoutId);
		// Disables this screen's own tab so it cannot be reopened over itself; the base class has
		// wired the other tabs.
		loginDialog.findViewById(ResourceUtil.getId(context, "band_email")).setEnabled(false);

		accountEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "usercenter_account_edit"));
		pwdEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "band_pwd_edit"));
		emailEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "band_email_edit"));

		// This is the name LoginWith921.saveAccount writes into the deepsea preferences.
		String uname = Utils.getSharedPreferences(context, "deepsea", "username");
		if (uname != null && !uname.equals("")) {
			accountEdit.setText(uname);
		}
		((TextView) loginDialog.findViewById(ResourceUtil.getId(context, "sh_verson"))).setText(SDKSettings.SDK_VERSION);
	}

	@Override
	public void onButtonClick() {
		String account = accountEdit.getEditableText().toString();
		String pwd = pwdEdit.getEditableText().toString();
		String email = emailEdit.getEditableText().toString();
		if (account.equals("")) {
			showTip("shsdk_band_need_account");
			return;
		}
		if (pwd.equals("")) {
			showTip("shsdk_band_need_pwd");
			return;
		}
		// Only the presence of an @ is checked; anything else is left to the server.
		if (!email.contains("@")) {
			showTip("shsdk_band_need_email");
			return;
		}

		// Unsigned: gameId,channelId,account,pwd,email, each URL-encoded and joined with commas.
		String values = RSAUtils.getRegisterAndLoginParams(new String[] { SDKSettings.gameId, SDKSettings.channelId },
				new String[] { account, pwd, email }, null, false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("param", Utils.getBase64(values));
		// These values are URL-encoded here and encoded again by AsyncHttp.buildForm.
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));

		AsyncHttp.doPostAsync(1, "user/mail_bind", map, new ShHttpResponse((Activity) context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_email_ing"))) {

			@Override
			public void onSuccess(int code, String msg) {
				// 0 means bound and -9 a wrong password; any other code gets the generic failure
				// toast. The server's message text is never shown.
				if (code == 0) {
					showTip("shsdk_band_email_success");
					new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
				} else if (code == -9) {
					showTip("shsdk_band_pwd_error");
				} else {
					showTip("shsdk_band_email_fail");
				}
			}

			@Override
			public void onError(int code, String msg) {
				// Connection failures, non-200 status and unparsable answers all land here.
				showTip("shsdk_request_time_out_tip");
			}
		});
	}

	private void showTip(String name) {
		ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, name)));
	}
}
