/*
 * Lets a signed-in user change their password from a user-center screen. onShow binds the form and
 * pre-fills the account from the "deepsea" preferences. onClick routes taps between the
 * user-center screens and sends the commit button to onButtonClick. onButtonClick checks the
 * inputs, packs them through RSAUtils and Base64, and posts them to "user/pwd_change". On result
 * code 0 the new password is written to those same preferences and to the local database, and the
 * dialog returns to the login layout. context, loginDialog and modifyPwd are inherited from
 * UserCenter, since this class never declares them.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.User;
import com.dornebex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ModifyPwd extends UserCenter{
	private TextView backView;
	private EditText accountEdit, oldPwdEdit, newPwdEdit, confirmEdit;    					//帐号，旧密码 ，新密码，确认密码
	private TextView tv_verson;																//显示sdk版本号
    String userName;
	ArrayList<User> user;

	/**
	 * Nothing is bound here; the views stay null until onShow runs, which is why onClick calls
	 * onShow straight after constructing a fresh instance.
	 */
	public ModifyPwd(){ };

	//通过帐号、 输入的旧密码和新密码调用修改密码接口
	public void onButtonClick(){
		String uname = accountEdit.getEditableText().toString();
		final String oldPwd = oldPwdEdit.getEditableText().toString();
		final String newPwd = newPwdEdit.getEditableText().toString();
		String confirmNewPwd = confirmEdit.getEditableText().toString();

		if(uname == null || uname.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
			return;
		}

		// The new password must be 6 to 15 characters inclusive, so 5 or 16 characters are
		// refused. This check runs before the emptiness checks, so an empty new password (length
		// 0) gets this length message.
		if (newPwd.length() < 6 || newPwd.length() > 15) {
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_regist_pwd_error")));
			return;
		}
		if(oldPwd == null || oldPwd.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_old_null")));
			return;
		}

		if(newPwd == null || newPwd.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_new_null")));
			return;
		}

		if(confirmNewPwd == null || confirmNewPwd.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_confirm_null")));
			return;
		}

		// The comparison is exact and case-sensitive, so "Abc123" and "abc123" count as a
		// mismatch.
		if(!confirmNewPwd.equals(newPwd)){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_confirm_err")));
			return;
		}

		// Account, old password and new password are packed in that order. The result goes
		// Base64-encoded into the single "param" field, while model and SDK version travel
		// URL-encoded beside it.
		String values = RSAUtils.getRegisterAndLoginParams(null, new String[]{uname,oldPwd, newPwd}, null, true);
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("param", Utils.getBase64(values));
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));


		// The cast requires the user-center context to be an Activity; ShHttpResponse receives it
		// together with the in-progress message text.
		AsyncHttp.doPostAsync(1, "user/pwd_change", map, new ShHttpResponse((Activity)context,context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_ing"))){

			@Override
			public void onSuccess(int code, String message) {
				DatabaseHelper databaseHelper = new DatabaseHelper(context);
				if(code == 0){
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_success")));
					// This is the same "deepsea" preferences file whose "username" entry onShow
					// uses to pre-fill the account, and commit writes it synchronously before the
					// database update.
					SharedPreferences sp = context.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("password", newPwd);
					editor.commit();
					// The local database row for this account is updated too, so both stores hold
					// the new password.
					databaseHelper.updateSqlPwd(uname,newPwd);
					new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
				}else if(code == -1){
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_fail")));
				}else if(code == -2){ //参数错误
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_http_param_error")));
				}else if(code == -9){ //输入密码不正确
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_wrong_pwd")));
				}
			}

			@Override
			public void onError(int code, String msg) {
				// Every transport error shows the same timeout tip, whatever code or message
				// arrives.
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_request_time_out_tip")));
			}

		});
	}

	public  void onShow(LoginDialog loginDlg, int layoutID){
		super.onShow(loginDlg,layoutID);
		// The modify-password entry is disabled while this screen is shown; the find_pwd,
		// band_email and band_phone branches of onClick enable it again when leaving.
		modifyPwd.setEnabled(false);
		backView = (TextView)loginDialog.findViewById(ResourceUtil.getId(context, "usercener_back"));
		backView.setOnClickListener(this);
		accountEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "usercenter_account_edit"));
		oldPwdEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "old_pwd_edit"));
		newPwdEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "new_pwd_edit"));
		confirmEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "confirm_pwd_edit"));
		tv_verson=(TextView)loginDialog.findViewById(ResourceUtil.getId(context, "sh_verson"));
		tv_verson.setText(SDKSettings.SDK_VERSION);
		// The account field is filled only when a non-empty username is stored; otherwise it keeps
		// the layout's own content.
		String name = Utils.getSharedPreferences(context, "deepsea", "username");
		if(name != null && !name.equals("")){
			accountEdit.setText(name);
		}

	};

	@Override
	public void onClick(View v){
		int id = v.getId();

		if(id == ResourceUtil.getId(context, "modify_pwd")){
			// Each tap builds a new ModifyPwd, and its onShow rebinds the views against the
			// dialog's new layout.
			new ModifyPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_modify_pwd_dialog"));
		}else if(id == ResourceUtil.getId(context, "find_pwd")){
			modifyPwd.setEnabled(true);
			new FindPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_find_pwd_dialog"));
		}else if(id == ResourceUtil.getId(context, "usercener_back")){
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
		}else if(id == ResourceUtil.getId(context, "usercener_back1")){
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
		}else if(id == ResourceUtil.getId(context, "band_email")){
			modifyPwd.setEnabled(true);
			InitUtil.isShowEmail(loginDialog,context);
		}else if(id == ResourceUtil.getId(context, "band_phone")){
			modifyPwd.setEnabled(true);
			new BandPhone().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_band_phone_dialog"));
		}else if(id == ResourceUtil.getId(context,"usercenter_commit")){
			onButtonClick();
		}
	}
}
