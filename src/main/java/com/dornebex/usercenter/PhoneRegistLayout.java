/*
 * Runs the first step of phone-number registration inside a LoginDialog. The constructor swaps the
 * dialog content, binds the controls and registers an SMS content observer. "Get code" posts to
 * "user/get_pin2"; on code 0 it allows one SMS auto-fill and starts a 60-second countdown on the
 * button. "Next" posts the number and code to "user/verify_pin"; on code 0 the returned message
 * becomes the phone token, and PhoneRegistSetPwdLayout is opened with number and token.
 * isCanSendMsn is shared between the request callback and mHandler.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.SmsObserver;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

public class PhoneRegistLayout implements OnClickListener{
	private Context context;
	
	private Button phoneResgistBack,phoneRegistCode,registPhoneNext;
	private EditText phoneRegistEdit, phoneRegistCodeEdit;
	/**
	 * Set true only after a successful code request and cleared after one auto-fill, so SMS
	 * messages arriving at other times leave the field untouched.
	 */
	private boolean isCanSendMsn = false;//是否可发短信
	private SmsObserver  observer;
	private LoginDialog loginDialog; 
	
	private CheckBox checkBox;										//选中是否阅读用户协议
	private TextView agreeText;										//显示阅读用户协议内容
	
	public PhoneRegistLayout(LoginDialog loginDialog, int layoutID){
		this.context = loginDialog.context;
		this.loginDialog=loginDialog;
		// The content view must be set before the findViewById lookups below, or they would search
		// the previous layout.
		loginDialog.setContentView(layoutID);		
		phoneResgistBack = (Button)loginDialog.findViewById(ResourceUtil.getId(context, "reg_phone_back_btn"));
		phoneResgistBack.setOnClickListener(this);
		phoneRegistCode = (Button)loginDialog.findViewById(ResourceUtil.getId(context, "get_regist_code"));
		phoneRegistCode.setOnClickListener(this);
		phoneRegistEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "reg_phone_edit"));
		phoneRegistCodeEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "reg_code_edit"));		
		registPhoneNext= (Button)loginDialog.findViewById(ResourceUtil.getId(context, "phone_phone_next_btn"));
		registPhoneNext.setOnClickListener(this);
		phoneRegistCode= (Button)loginDialog.findViewById(ResourceUtil.getId(context, "get_regist_code"));
		
		
		InitUtil.isShowUserPro(loginDialog, context);
		InitUtil.isShowLogo(loginDialog, context);
		// The SMS content observer is registered only when the code field exists in the layout;
		// messages it reports come back through mHandler as what == SmsObserver.MSG_SMS_CODE.
		if (phoneRegistCodeEdit != null) {
			observer = new SmsObserver(context, mHandler);
			Uri smsUri = Uri.parse("content://sms");
			context.getContentResolver().registerContentObserver(smsUri, true,observer);
		}
		// Runs after the layout is set, since it looks up reg_agree in the new content.
		setTextColor();
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == ResourceUtil.getId(context, "reg_phone_back_btn")){
			unregisterSmsObserver();
			new LoginLayout(this.loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
		}else if(id==ResourceUtil.getId(context,"get_regist_code")){
			getRegistCodeLogic();
		}else if(id==ResourceUtil.getId(context,"phone_phone_next_btn")){
			registByPhoneNext();
		}else if(id==ResourceUtil.getId(context, "reg_agree")){
			unregisterSmsObserver();
			loginDialog.gotoRegistItem(2);
		}
	}
	
	private void setTextColor(){
		agreeText =(TextView)loginDialog.findViewById(ResourceUtil.getId(context, "reg_agree"));
		// Without this listener the reg_agree branch of onClick could never be reached.
		agreeText.setOnClickListener(this);
		checkBox = (CheckBox)loginDialog.findViewById(ResourceUtil.getId(context, "checkbox"));
		String text = agreeText.getText().toString();
		int fstart = text.indexOf(context.getString(ResourceUtil.getStringId(context, "shsdk_regist_terms")));
		int fend = fstart + context.getString(ResourceUtil.getStringId(context, "shsdk_regist_terms")).length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		agreeText.setText(style);
    }
			
	
	private void getRegistCodeLogic(){
		String phoneNo = phoneRegistEdit.getEditableText().toString();
		// The number must be exactly 11 characters after trimming the ends. Inner spaces still
		// count, so "138 0000 0000" is 13 and is refused, and the untrimmed text is what gets
		// sent.
		if(phoneNo.trim().length()!=11){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "sh_input_your_number")));
			return;
		}
		
		// Game id and channel id form the first array, the phone number the second, and the
		// purpose tag "register" the third.
		String values = RSAUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId,SDKSettings.channelId}, new String[]{phoneNo}, new String[]{"register"}, false);
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("param", Utils.getBase64(values));
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		AsyncHttp.doPostAsync(1, "user/get_pin2", map, new ShHttpResponse((Activity)context,context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code"))){

			@Override
			public void onSuccess(int code, String message) {
				System.out.println("code="+code+",msg="+message);
				
				// Only code 0 arms the SMS auto-fill and starts the countdown; -4 means the number
				// is already registered.
				if(code==0){
					isCanSendMsn=true;
					getCodeSuccess();					
				}else if(code==-4){
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "sh_phone_have_registered")));
				}else{
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code_fail")));
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_request_time_out_tip")));
			}

					
		});
	}
	
	
	private void getCodeSuccess() {
		// The button stays disabled until TimeCount.onFinish, so a second code request cannot be
		// sent during the 60 seconds.
		phoneRegistCode.setEnabled(false);
		phoneRegistCode.setText("60s");
		new TimeCount(60000, 1000).start();

	}
	
	private void registByPhoneNext(){
		String phoneNo = phoneRegistEdit.getEditableText().toString();
		String code = phoneRegistCodeEdit.getEditableText().toString();
		// The field is updated before validation, so it always holds the latest entry, even one
		// that fails the checks below.
		this.phoneNo = phoneNo;
		
		String pre_md5 = "/api/verify_pin.php"+phoneNo+code;
		Utils.getMD5(pre_md5);
		if (phoneNo.trim().length() != 11) {
			ToastUtil.show(context, "请输入11位手机号码");
			return;
		} else if (code.equals("") || code.trim().length() == 0) {
			ToastUtil.show(context, "请输入验证码");
			return;
		} else {
			// No game or channel ids here; the third array carries both the "register" purpose and
			// the entered code.
			String values = RSAUtils.getRegisterAndLoginParams(null, new String[]{phoneNo}, new String[]{"register",code}, false);
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("param", Utils.getBase64(values));
			map.put("model", Utils.toURLEncoded(SDKSettings.model));
			map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
			AsyncHttp.doPostAsync(1, "user/verify_pin", map, new ShHttpResponse((Activity)context,context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code"))){

				@Override
				public void onSuccess(int code, String message) {
					System.out.println("code="+code+",msg="+message);
					
					if(code==0){
						// On success the response message itself is kept as the phone token for
						// the next step.
						phoneToken =message;
						verifySuccess();//注册第二步					
					}else if(code==-7){
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_phone_has_band")));
					}else if(code==-8){
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_account_has_band")));
					}else{
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_phone_code_fail")));
					}
				}
				
				@Override
				public void onError(int code, String msg) {
					// Unlike the other error handlers, this one shows the raw error message
					// instead of the timeout tip.
					ToastUtil.show(context, "msg="+msg);
				}
			});
		}
	
	}
		
	private void verifySuccess() {
		initPhoneRegistDone();

	}

	/**
	 * The observer is dropped before the phone number and token are handed to the password-setting
	 * layout, which replaces this screen's views.
	 */
	private void initPhoneRegistDone() {
		unregisterSmsObserver();
		new PhoneRegistSetPwdLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_phone_regist_set_pwd"), phoneNo, phoneToken);
	}
	
	/** Leaving this screen (back, terms, next step) stops the SMS observer that the constructor registered. */
	private void unregisterSmsObserver() {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
		}
	}

	/**
	 * phoneNo is set in registByPhoneNext, and phoneToken only after a successful verify_pin
	 * response.
	 */
	private String phoneNo, phoneToken;						//手机号，手机注册Token
	
	/**
	 * Field initialisers run before the constructor body, so mHandler already exists when the
	 * constructor passes it to SmsObserver. The no-argument Handler binds to the Looper of the
	 * thread that builds this object.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SmsObserver.MSG_SMS_CODE:
				// The flag is cleared after the first fill, so at most one SMS code is written per
				// successful code request.
				if (isCanSendMsn) {
					phoneRegistCodeEdit.setText(msg.obj.toString());
					isCanSendMsn = false;
				}
				break;
			}
		};
	};
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Built by getCodeSuccess with 60000 ms total and 1000 ms steps, so onTick fires about
		 * once a second for a minute.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			phoneRegistCode.setEnabled(true);
			phoneRegistCode.setText("");
			// setText with an int looks up a string resource, so the button gets back its "get
			// code" label.
			phoneRegistCode.setText(ResourceUtil.getStringId(context, "sh_get_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division floors the remaining time; for example 42750 ms left shows the
			// label followed by "42s".
			phoneRegistCode.setText(context.getString(ResourceUtil.getStringId(context, "sh_get_code_time")) + millisUntilFinished / 1000 + "s");
		}

	}
	
	
	
}
