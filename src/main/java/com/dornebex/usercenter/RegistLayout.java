/*
 * Drives the account-registration page inside the shared LoginDialog. The constructor replaces the
 * dialog content, finds the buttons, the password field and the agreement views, and routes all
 * their clicks to one onClick. The finish button passes an empty account and the typed password to
 * registLogic. registLogic requires the terms checkbox and a 6 to 15 character password, then
 * posts an RSAUtils payload to user/register. On success, the returned username and password go
 * into the "deepsea" preferences and the local user table, and the dialog switches to LoginLayout.
 * The back and phone buttons switch to LoginLayout or PhoneRegistLayout instead.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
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

public class RegistLayout implements android.view.View.OnClickListener {
	

	private Button backToLogin;
	private LoginDialog loginDialog;
	private Button registByPhone;
	private Button registCompete;
	private EditText registPwdEdit;
	private CheckBox checkBox;
	private Context context;
	private TextView agreeText;
	private ImageView showPwd;
	/**
	 * Mirrors the masking state of registPwdEdit. It starts false, matching the
	 * PasswordTransformationMethod set in the constructor.
	 */
	private boolean isShowPwd = false;
	private ImageView ivLogo;
    
	/**
	 * setTextColor runs last and is where checkBox gets assigned. A click reaching registLogic
	 * therefore relies on the constructor having completed.
	 */
	public RegistLayout(LoginDialog loginDialog, int resId) {
		this.context = loginDialog.context;
		this.loginDialog = loginDialog;
		loginDialog.setContentView(resId);
		backToLogin = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "reg_back_btn"));
		registByPhone = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "phone_reg_btn"));
		registCompete = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "reg_compete_btn"));
		registPwdEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "reg_pwd_edit"));
		showPwd = (ImageView) loginDialog.findViewById(ResourceUtil.getId(context, "show_pwd_btn"));
		InitUtil.isShowUserPro(loginDialog,context);
		InitUtil.isShowLogo(loginDialog,context);
		ivLogo = (ImageView) loginDialog.findViewById(ResourceUtil.getId(context, "tv_logo"));
		
		backToLogin.setOnClickListener(this);
		registByPhone.setOnClickListener(this);
		registCompete.setOnClickListener(this);
		showPwd.setOnClickListener(this);
		
        registPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		setTextColor();
	}

	/**
	 * Besides resetting the agreement text, this is where agreeText gets its click listener and
	 * where checkBox is found for the terms check in registLogic.
	 */
	private void setTextColor() {
		agreeText = (TextView)loginDialog.findViewById(ResourceUtil.getId(context, "reg_agree"));
		agreeText.setOnClickListener(this);
		checkBox = (CheckBox) loginDialog.findViewById(ResourceUtil.getId(context, "checkbox"));
		String text = agreeText.getText().toString();
		int fstart = text.indexOf(context.getString(ResourceUtil.getStringId(context, "shsdk_regist_terms")));
		int fend = fstart + context.getString(ResourceUtil.getStringId(context, "shsdk_regist_terms")).length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		agreeText.setText(style);
	}

	@Override
	public void onClick(View v) {
		
		// Clicks are told apart by the view id looked up by resource name. The back and phone
		// branches hand the same LoginDialog to a new layout object.
		if(v.getId() == ResourceUtil.getId(context, "reg_back_btn")){
			//返回登陆界面
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context,"sh_login_dialog"));	
			
		}else if(v.getId() == ResourceUtil.getId(context, "phone_reg_btn")){
			//手机注册
			new PhoneRegistLayout(loginDialog, ResourceUtil.getLayoutId(context,"sh_regist_phone_dialog"));
		
		}else if(v.getId() == ResourceUtil.getId(context, "reg_compete_btn")){
			//完成注册
			registLogic("", registPwdEdit.getText().toString());	
		}else if(v.getId() == ResourceUtil.getId(context, "reg_agree")){
			loginDialog.gotoRegistItem(1);
	
		}else if (v.getId() == ResourceUtil.getId(context, "show_pwd_btn")) {
			// Each click flips the flag and switches both the transformation and the icon
			// together, so the icon tracks the masking state.
			if(!isShowPwd) {
			   isShowPwd = true;
			   registPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			   showPwd.setImageResource(ResourceUtil.getDrawableId(context, "sh_show_pwd"));
			} else {
				isShowPwd = false;
				registPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPwd.setImageResource(ResourceUtil.getDrawableId(context, "sh_hide_pwd"));
			}
		} 
		
	}
	

	/**
	 * Checks run in order: the terms checkbox first, then the length. An unchecked box therefore
	 * shows only the terms toast, even for a bad password. Length is 6 to 15 inclusive, so "abc12"
	 * (5) is rejected and "abc123" (6) passes.
	 */
	private void registLogic(final String account, String pwd) {
		//判断是否同意协议	
		if(!checkBox.isChecked()) {
			ToastUtil.show(context, context.getString((ResourceUtil.getStringId(context, "shsdk_should_agree_regist_terms"))));
			return;
		}
		
		//判断密码书否合格
		if (pwd.length() < 6 || pwd.length() > 15) {
			ToastUtil.show(context, context.getString((ResourceUtil.getStringId(context, "shsdk_regist_pwd_error"))));
			return;
		}
		// The IMEI is refreshed into the shared SDKSettings before commonParams reads it, so the
		// payload carries the value just fetched.
		SDKSettings.imei = Utils.getImei(context);
		Log.i("SHLog", "SDKSettings.imei  = " + SDKSettings.imei);
		/** 注册需要设置的参数 */
        String[] setParam = {account, pwd};
		/** 注册和登录(快速登录)共同需要的参数 */
		String[] commonParams = {SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version};
		// Unlike the phone flow, no token is passed (null) and the flag is true. The RSAUtils
		// result is Base64-encoded into the "param" field.
		String p = RSAUtils.getRegisterAndLoginParams(null, setParam, commonParams, true);
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("param", Utils.getBase64(p));
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		
		// ShHttpResponse receives the context cast to Activity plus the in-progress message, so
		// the LoginDialog's context must be an Activity.
		AsyncHttp.doPostAsync(1,"user/register", map, new ShHttpResponse((Activity)context,context.getString((ResourceUtil.getStringId(context, "shsdk_init_regist_ing")))) {

			@Override
			public void onSuccess(int responseCode, String responseString) {
				System.out.println("code="+responseCode+",msg="+responseString);
				try {
					// 0 saves and moves on, and -4 shows the user-exists text. -12 and -99 show
					// the raw response body as the toast, and any other code shows nothing.
					if(responseCode == 0){
						ToastUtil.show(context, context.getString((ResourceUtil.getStringId(context, "shsdk_regist_suc"))));
						
						JSONObject msg_json = new JSONObject(responseString);
						msg_json.getString("uid");
						String uname = msg_json.getString("uname");
						
						//将用户名，密码存入共享存储
						SharedPreferences mySharedPreferences = context.getSharedPreferences("deepsea",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("username", uname);
						// The password is read again from the field here rather than taken from
						// pwd, so an edit made while the request was pending would be the one
						// stored.
						editor.putString("password", registPwdEdit.getText().toString());
						editor.commit();
						
						//保存用户名至数据库
						String time = "" + System.currentTimeMillis();
						// time is the epoch milliseconds as a string and "1" fills realname.
						// excuteSql replaces any earlier row for this name.
						excuteSql(uname,pwd,time,"1");
						new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context,"sh_login_dialog"));	
						
                    }else if(responseCode == -4){
                    	ToastUtil.show(context, context.getString((ResourceUtil.getStringId(context, "shsdk_user_exited"))));
                    } else if (responseCode == -12) {
                    	ToastUtil.show(context, responseString);
                    } else if (responseCode == -99) {
                    	ToastUtil.show(context, responseString);
                    }
					
				} catch (JSONException e) {
						Toast.makeText(context, "注册失败！error="+ e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
				}
			}
			// 执行sql（记录保存至本地）
			private void excuteSql(String uname,String pwd,String time,String realname) {
				// 操作数据库
				DatabaseHelper dh = new DatabaseHelper(context);
				// 单引号转义，防止拼接出错
				String safeUname = uname.replace("'", "''");
				String safePwd = pwd.replace("'", "''");
				// Doubling each quote keeps the literals balanced: O'Neil becomes O''Neil in both
				// statements.
				String deleteSql = "delete from user where name = '" + safeUname + "'";
				String insertSql = "insert into user(name,pwd,time,realname) values('"
						+ safeUname + "','" + safePwd + "','" + time + "','" + realname + "')";
				// The delete runs before the insert, so the table keeps one row per username. In
				// the reverse order the new row would be deleted too.
				dh.excuteSql(deleteSql);
				dh.excuteSql(insertSql);
			}
			@Override
			public void onError(int code,String msg) {
				ToastUtil.show(context, context.getString((ResourceUtil.getStringId(context, "shsdk_request_time_out_tip"))));
				// Besides the timeout toast, the error text is handed to the dialog's callback as
				// a login error.
				loginDialog.callback.onLoginError(msg);
			}
		});
	}
	
}
