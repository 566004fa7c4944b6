/*
 * Logs in with an account name and password, from the login screen or while the dialog may not be
 * showing yet. login packs the credentials and common device fields into a signed, Base64-encoded
 * param and posts it to user/login. On the main thread it then either stores uid, uname and token
 * in SDKSettings, saves the account and dismisses the dialog, or shows the login layout and
 * reports the error. Every path ends in exactly one callback call.
 */
package com.dornebex.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.usercenter.LoginLayout;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号密码登录（登录界面和快速登录）
 */
public class LoginWith921 implements LoginMethod {

	private Context context;

	public LoginWith921(Context context) {
		this.context = context;
	}

	@Override
	public void login(HashMap<String, Object> map, Context context, final LoginCallback callback) {
		this.context = context;
		// The map must carry uname, pwd, loginDialog, loginType, model and sdk_ver; a missing
		// loginDialog fails only when the response arrives.
		final String uname = (String) map.get("uname");
		final String pwd = (String) map.get("pwd");
		final LoginDialog loginDialog = (LoginDialog) map.get("loginDialog");

		/** 登录需要的参数 */
		String[] setParam = {uname, pwd};
		/** 注册和登录(快速登录)共同需要的参数 */
		String[] commonParams = {SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version};
		// first is null, so the param is uname,pwd,gameId,channelId,imei,android,version, each
		// URL-encoded, then a comma and the MD5 signature because sign is true.
		String p = RSAUtils.getRegisterAndLoginParams(null, setParam, commonParams, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("param", Utils.getBase64(p));
		params.put("loginType", (String) map.get("loginType"));
		params.put("model", (String) map.get("model"));
		params.put("sdk_ver", (String) map.get("sdk_ver"));

		// Type 1 selects SDKSettings.sdkApiUrl. The context must be an Activity for this cast, and
		// the callbacks below run on the main thread.
		AsyncHttp.doPostAsync(1, "user/login", params, new ShHttpResponse((Activity) context, context.getString(ResourceUtil.getStringId(context, "shsdk_login_ing"))) {

			@Override
			public void onSuccess(int code, String msg) {
				// A nonzero code is a refusal from the server; msg is its text and is shown as is.
				if (code != 0) {
					ToastUtil.show(context, msg);
					showLoginLayout(loginDialog);
					callback.onLoginError(msg);
					return;
				}
				try {
					// With code 0, msg is the user JSON. A missing key throws into the catch after
					// earlier fields may already be set in SDKSettings.
					JSONObject user = new JSONObject(msg);
					SDKSettings.uid = user.getString("uid");
					SDKSettings.uname = user.getString("uname");
					SDKSettings.token = user.getString("token");
				} catch (JSONException e) {
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_login_fail")));
					showLoginLayout(loginDialog);
					callback.onLoginError(e.toString());
					return;
				}
				// Saves the uname the server returned, not the typed one, with the typed password,
				// so the user-center screens can prefill it later.
				saveAccount(SDKSettings.uname, pwd);
				loginDialog.dismiss();
				// The whole msg string goes to the host, not only the three fields.
				callback.onLoginSuccess(msg);
			}

			@Override
			public void onError(int code, String message) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_request_time_out_tip")));
				showLoginLayout(loginDialog);
				callback.onLoginError(message);
			}
		});
	}

	/** 快速登录时登录框未显示，登录失败后显示登录界面 */
	private void showLoginLayout(LoginDialog loginDialog) {
		// When the dialog is already showing, its current screen stays and only the toast explains
		// the failure.
		if (!loginDialog.isShowing()) {
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
			loginDialog.show();
		}
	}

	/** 保存帐号密码至共享存储和数据库 */
	private void saveAccount(String uname, String pwd) {
		// The deepsea preferences are read back by BandEmail and BandPhone to prefill the account
		// field.
		SharedPreferences sp = context.getSharedPreferences("deepsea", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", uname);
		editor.putString("password", pwd);
		editor.commit();

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// Delete then insert keeps one row for this name and refreshes its time, which is the
		// current millis as text; realname is always 1 here.
		db.execSQL("delete from user where name = ?", new Object[]{uname});
		db.execSQL("insert into user(name,pwd,time,realname) values(?,?,?,?)",
				new Object[]{uname, pwd, "" + System.currentTimeMillis(), "1"});
		db.close();
	}
}
