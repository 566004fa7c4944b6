/*
 * Shows a small auto-login dialog for the account last saved under the "deepsea" preferences.
 * After 1.5 seconds it dismisses itself and logs in with the stored name and password through the
 * SDK's shared login method. The constructor places the window, reads the credentials, shows the
 * dialog and starts a one-shot Timer. The switch-user link cancels that timer and opens
 * LoginLayout in the main LoginDialog instead. While isInQuickLoginLayout is set, the key listener
 * swallows the back key.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dornebex.login.LoginDialog;
import com.dornebex.login.LoginMethod;
import com.dornebex.login.LoginWith921;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class QuickLoginLayout implements android.view.View.OnClickListener {

	private LoginDialog loginDialog;
	private Context context;
	private LoginMethod loginMethod;
	Dialog dialog;
	private TextView tvLogining;
	private TextView tvSwtichUser;
	String name;
	String pwd;
	Timer timer;
	/**
	 * Set true once the dialog is built and false only when the user switches account. keylistener
	 * reads it to decide whether to swallow the back key.
	 */
	boolean isInQuickLoginLayout = false;
	
	public QuickLoginLayout(LoginDialog loginDialog, int resId) {
		this.context = loginDialog.context;
		this.loginDialog = loginDialog;
		dialog = new Dialog(context, ResourceUtil.getStyleId(context, "quick_login_dialog"));
		dialog.setContentView(resId);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 获取屏幕宽高
        WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Offsets the window by minus 30% of the screen height. For example, on a 1920-pixel tall
		// display y becomes -576.
		lp.y = - (int)(display.getHeight() * .3);
		dialogWindow.setAttributes(lp);
		
        SharedPreferences sp = context.getSharedPreferences("deepsea", Activity.MODE_PRIVATE);
    	// Empty defaults mean that with no saved account the dialog shows a blank name, and the
    	// timer still calls loginLogic with empty strings.
    	name = sp.getString("username", "");
    	pwd = sp.getString("password", "");
    	
    	isInQuickLoginLayout = true;
    	
    	tvSwtichUser = (TextView) dialog.findViewById(ResourceUtil.getId(context, "tv_swtich_user"));
    	tvSwtichUser.setOnClickListener(this);
    	
    	tvLogining = (TextView) dialog.findViewById(ResourceUtil.getId(context, "tv_account_logining_tip"));
    	tvLogining.setText(name);
    	
       	dialog.show();
       	dialog.setOnKeyListener(keylistener);
       	
       	timer = new Timer();
		// Runs once, 1500 ms after scheduling, on the Timer's own thread. The dismissal and the
		// login are posted back to the activity.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The timer's thread ends with this task; the login runs on the UI thread.
				timer.cancel();
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// The name and password are the ones read in the constructor, not re-read
						// from preferences at this point.
						loginLogic(name, pwd, 1);
					}
				});
			}
		}, 1500);
		

	}

	
	/** 处理登录方式 */
	private void loginLogic(String account, String pwd, int loginType) {

		// LoginWith921 is created only when the SDK singleton has no login method yet. Otherwise
		// the existing one is reused, and the new one is kept for later logins.
		if (SDKEntry.getSdkInstance().loginMethod == null) {
			loginMethod = new LoginWith921(context);
			SDKEntry.getSdkInstance().loginMethod = loginMethod;
		}
		
		// The map is typed Object because it carries the LoginDialog itself next to the strings.
		// The login type goes in as a string, e.g. "1" from the timer.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uname", account);
		map.put("pwd", pwd);
		map.put("loginType", "" + loginType);
		map.put("loginDialog", loginDialog);
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		SDKEntry.getSdkInstance().loginMethod.login(map, context,
				loginDialog.callback);
	}
	
	
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
        {
            // Returns true, consuming the event, only for a back press with repeat count 0 while
            // the flag is set. Other keys and repeated back events get the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0 && isInQuickLoginLayout)
            {
                return true;
            }
            else
            {
                return false; // 默认返回 false
            }
        }
    };

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtil.getId(context, "tv_swtich_user")) {
			// Cancelling the timer first stops a pending auto-login. If the task has already
			// fired, cancel does not undo it, and the login is already under way.
			timer.cancel();
			isInQuickLoginLayout = false;
			dialog.dismiss();
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context,"sh_login_dialog"));		
			loginDialog.show();
		}
		
	}

	
	
}
