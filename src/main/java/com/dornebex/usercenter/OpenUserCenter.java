/*
 * Opens the user center in one of two ways. When SDKSettings.isThirdLogin is false it only shows
 * an alert whose single confirm button dismisses it. Otherwise it hands control to the caller's
 * SdkCallback with true and the OPENTHIRDUSERCENTER tag.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.third.base.SdkCallback;

public class OpenUserCenter {
	/**
	 * This tag is the second argument of onUserCenterCallback in the third-party branch.
	 */
	public static final String OPENTHIRDUSERCENTER ="openThirdUserCenter";
	public static void showUserCenter(final Activity activity, final SdkCallback tCallBack) {
		if(!SDKSettings.isThirdLogin){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(ResourceUtil.getStringId(activity, "shsdk_usercenter_info")));
			builder.setTitle( activity.getString( ResourceUtil.getStringId(activity, "shsdk_usercenter")));
			builder.setPositiveButton( activity.getString( ResourceUtil.getStringId(activity, "shsdk_sure")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			builder.create().show();
		} else {
			// tCallBack is used only in this branch, so a null callback works only while
			// isThirdLogin is false.
			tCallBack.onUserCenterCallback(true, OPENTHIRDUSERCENTER);
		}
	}
}
