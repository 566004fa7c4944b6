/*
 * Drives the password-recovery screen shown inside the login dialog. onShow binds the account and
 * email-or-phone fields, switches labels to phone-only when email is turned off, and prefills the
 * last saved username. onClick sends the submit button to onButtonClick and other buttons to other
 * user-center screens. onButtonClick checks both fields, picks a channel from the contact text,
 * encodes the parameters and posts them asynchronously, and the response callback turns the server
 * code into a toast. The inherited findPwd button is disabled while this screen is up and
 * re-enabled by several onClick branches.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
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
 * 找回密码界面
 */
public class FindPwd extends UserCenter {
	private EditText accountEdit;// 账号输入框
	private EditText findEdit;// 邮箱/手机输入框
	private TextView tvFindpwdTip,tvPhonetext;
	/**
	 * Set on each submit and read later by the response callback, so a reply is read with the
	 * channel of the latest submission.
	 */
	String channel = "";// 渠道（邮箱或者手机）
	private TextView tv_verson;// SDK版本号

	@Override
	public void onButtonClick() {

		String account = accountEdit.getEditableText().toString();
		String find = findEdit.getEditableText().toString();

		// The account is checked before the contact field, so each tap shows at most one toast,
		// and nothing is sent until both fields are filled.
		if (account == null || account.equals("")) {
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));

		} else if (find == null || find.equals("")) {
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_mailorphone")));
			
		} else {
			
			if(find.contains("@")){
				channel = "mail";
				
			}else{
				channel = "phone";
			}
			// Game and channel IDs, the two user inputs and the channel go in as separate arrays.
			// The resulting string is Base64-encoded below into the single "param" field, with
			// model and SDK version sent URL-encoded beside it.
			String values = RSAUtils.getRegisterAndLoginParams(new String[] { SDKSettings.gameId, SDKSettings.channelId },
					new String[] { account, find }, new String[] { channel }, false);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("param", Utils.getBase64(values));
			map.put("model", Utils.toURLEncoded(SDKSettings.model));
			map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));

			AsyncHttp.doPostAsync(1, "user/pwd_getback2", map, new ShHttpResponse((Activity) context, context.getString(ResourceUtil.getStringId(context, "shsdk_find_pwd_ing"))) {

				@Override
				public void onSuccess(int code, String msg) {

					System.out.println("code=" + code + ",msg=" + msg);
					// Only a mail success goes back to the login screen. A phone success just
					// shows a toast and leaves this screen open, and codes other than those listed
					// give no feedback.
					if (code == 0) {
						if (channel.equals("mail")) {
							ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_find_pwd_mail")));
							new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));

						} else if (channel.equals("phone")) {
							ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_find_pwd_phone")));
						}

					} else if (code == -1) {
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_find_pwd_fail")));

					} else if (code == -2) {
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_find_pwd_param_error")));

					} else if (code == -10) {
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_find_pwd_email_error")));

					} else if (code == -11) {
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_find_pwd_phone_error")));
					}
				}

				@Override
				public void onError(int code, String msg) {
					// Any request failure shows the same time-out message, whatever the code.
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_request_time_out_tip")));
				}
			});
		}
	}

	@Override
	public void onShow(LoginDialog loginDialog, int layoutId) {
		super.onShow(loginDialog, layoutId);
		// Disabled while this screen is showing; the modify-password and binding branches of
		// onClick re-enable it before leaving.
		findPwd.setEnabled(false);

		accountEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "usercenter_account_edit"));
		findEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "confirm_pwd_edit"));
		
		tvPhonetext = (TextView) loginDialog.findViewById(ResourceUtil.getId(context, "tv_phone_text"));
		tvFindpwdTip = (TextView) loginDialog.findViewById(ResourceUtil.getId(context, "tv_findpwd_tip"));
		
		// When email is off, the contact label, hint and tip are switched to phone-only strings;
		// otherwise the layout's own texts stay.
		if(!SDKSettings.isShowEmail){
			tvPhonetext.setText(ResourceUtil.getStringId(context, "shsdk_phone"));
			findEdit.setHint(ResourceUtil.getStringId(context, "shsdk_phone_input"));
			tvFindpwdTip.setText(ResourceUtil.getStringId(context, "sh_tip_find_pwd_tip"));
		}

		// The account field is prefilled only when a non-empty username was saved under the
		// "deepsea" preferences.
		String uname = Utils.getSharedPreferences(context, "deepsea", "username");

		if (uname != null && !uname.equals("")) {

			accountEdit.setText(uname);
		}

		tv_verson = (TextView) loginDialog.findViewById(ResourceUtil.getId(context, "sh_verson"));
		tv_verson.setText(SDKSettings.SDK_VERSION);
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == ResourceUtil.getId(context, "modify_pwd")) {
			findPwd.setEnabled(true);
			new ModifyPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_modify_pwd_dialog"));

		} else if (viewId == ResourceUtil.getId(context, "find_pwd")) {
			// Tapping this again builds a fresh FindPwd and reruns onShow, so the views are
			// rebound and the account is prefilled again.
			new FindPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_find_pwd_dialog"));

		} else if (viewId == ResourceUtil.getId(context, "usercener_back")) {
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));

		} else if (viewId == ResourceUtil.getId(context, "band_email")) {
			findPwd.setEnabled(true);
			InitUtil.isShowEmail(loginDialog, context);

		} else if (viewId == ResourceUtil.getId(context, "band_phone")) {
			findPwd.setEnabled(true);
			new BandPhone().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_band_phone_dialog"));

		} else if (viewId == ResourceUtil.getId(context, "usercenter_commit")) {
			onButtonClick();
		}

	}
}
