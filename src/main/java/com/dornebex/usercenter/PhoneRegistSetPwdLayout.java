/*
 * Shows the password step of phone registration inside the shared LoginDialog. The constructor
 * replaces the dialog content with the given layout, shows the phone number, and wires the
 * show-password toggle and the finish button. On finish, compete checks the password length and
 * takes the token out of the phoneToken JSON. It then packs the number, the password and the
 * common SDK settings through RSAUtils, Base64-encodes the result and posts it to
 * user/phone_register. A success reply stores the returned username and the typed password under
 * the "deepsea" preferences, which QuickLoginLayout reads back, and switches the dialog to
 * LoginLayout.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegistSetPwdLayout implements View.OnClickListener {
	private Context context;
	private LoginDialog loginDialog;
	private EditText phoneRegistDoneEdit;
	private Button phoneRegistDoneBtn;
	private String phoneNo;
	private String phoneToken;
	private TextView phone;
	private ImageView showPwd;
	/**
	 * True while the password shows as plain text. It starts false to match the
	 * PasswordTransformationMethod set in the constructor, and each click on show_pwd_btn flips
	 * it.
	 */
	private boolean isShowPwd = false;
	

	private String sign;
	private String ad_channel_id = "aaa";

	/**
	 * setContentView must run before the findViewById calls, because the views are looked up in
	 * the newly set layout. The edit box is then masked so that it matches isShowPwd being false.
	 */
	public PhoneRegistSetPwdLayout(LoginDialog loginDialog, int resId, String phoneNo, String phoneToken) {
		this.context = loginDialog.context;
		this.loginDialog = loginDialog;
		loginDialog.setContentView(resId);
		this.phoneNo = phoneNo;
		this.phoneToken = phoneToken;
		phoneRegistDoneEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "phone_reg_pwd_edit"));
		phoneRegistDoneBtn = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "compete_btn"));
		phoneRegistDoneBtn.setOnClickListener(this);
		phone = (TextView) loginDialog.findViewById(ResourceUtil.getId(context, "reg_phone_no"));
		phone.setText(phoneNo);
		showPwd = (ImageView) loginDialog.findViewById(ResourceUtil.getId(context, "show_pwd_btn"));
		showPwd.setOnClickListener(this);
		
		phoneRegistDoneEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		InitUtil.isShowLogo(loginDialog,context);

	}

	@Override
	public void onClick(View v) {

		// Both clickable views share this listener, so the source is found by comparing the
		// clicked view's id with the ids looked up by resource name.
		if (v.getId() == ResourceUtil.getId(context, "compete_btn")) {

			compete();
		} else if (v.getId() == ResourceUtil.getId(context, "show_pwd_btn")) {
			// Each click switches both the transformation and the icon together, so the icon
			// always reflects the current masking state.
			if (!isShowPwd) {
				isShowPwd = true;
				phoneRegistDoneEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPwd.setImageResource(ResourceUtil.getDrawableId(context, "sh_show_pwd"));
			} else {
				isShowPwd = false;
				phoneRegistDoneEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPwd.setImageResource(ResourceUtil.getDrawableId(context, "sh_hide_pwd"));
			}
		}

	}

	/** 手机号注册完成点击事件 */
	private void compete() {

		final String pwd = phoneRegistDoneEdit.getEditableText().toString();
		// Accepts 6 to 15 characters inclusive. For example, a 5-character password shows the
		// error toast and returns without any request, while a 15-character one passes.
		if (pwd == null || pwd.equals("") || pwd.length() < 6 || pwd.length() > 15) {
			ToastUtil.show(context, context.getString((ResourceUtil
					.getStringId(context, "shsdk_regist_pwd_error"))));
			return;
		}

		// If phoneToken is not valid JSON or has no "token" key, the exception is only printed and
		// token stays null. That null is passed on to RSAUtils as it is.
		String token = null;
		try {
			JSONObject msgJson = new JSONObject(phoneToken);
			token = msgJson.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/** 注册需要设置的参数 */
		String[] setParam = { phoneNo, pwd };
		/** 注册和登录(快速登录)共同需要的参数 */
		String[] commonParams = { SDKSettings.gameId,
				SDKSettings.channelId, SDKSettings.imei, "android",
				SDKSettings.version };
		// The token and the false flag are handed to RSAUtils to build the phone-register payload.
		// The result is Base64-encoded into the "param" field, and model and sdk_ver are
		// URL-encoded.
		String p = RSAUtils.getPhoneRegistParams(setParam, commonParams,
				token, false);
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("param", Utils.getBase64(p));
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));

		// ShHttpResponse receives the context cast to Activity together with the in-progress
		// message, so the LoginDialog's context must be an Activity or the cast throws.
		AsyncHttp.doPostAsync(1, "user/phone_register", map, new ShHttpResponse((Activity)context, context.getString((ResourceUtil.getStringId(context, "shsdk_init_regist_ing")))) {

			@Override
			public void onSuccess(int responseCode, String responseString) {
				System.out.println("code=" + responseCode + ",msg="
						+ responseString);
				try {
					// 0 means success and -4 shows the user-exists toast. Any other code falls
					// through without feedback.
					if (responseCode == 0) {
						JSONObject msg_json = new JSONObject(responseString);
						// getString throws JSONException when "uid" or "uname" is missing, so a
						// success reply without them ends in the catch below and nothing is saved.
						msg_json.getString("uid");
						String uname = msg_json.getString("uname");
						SharedPreferences mySharedPreferences = context
								.getSharedPreferences("deepsea",
										Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("username", uname);
						editor.putString("password", pwd);
						// commit writes synchronously before LoginLayout is built, so the stored
						// name and password are in place before the next screen is shown.
						editor.commit();
						new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context,"sh_login_dialog"));

					} else if (responseCode == -4) {
						ToastUtil.show(context, context
								.getString((ResourceUtil.getStringId(context,
										"shsdk_user_exited"))));
					}
				} catch (JSONException e) {
					Toast.makeText(context, "注册失败！error=" + e.toString(),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String msg) {
				ToastUtil.show(context,
						context.getString((ResourceUtil.getStringId(context,
								"shsdk_request_time_out_tip"))));
				// Besides the timeout toast, the error text is handed to the dialog's callback, so
				// the caller receives the registration failure through onLoginError.
				loginDialog.callback.onLoginError(msg);
			}
		});

	}

}
