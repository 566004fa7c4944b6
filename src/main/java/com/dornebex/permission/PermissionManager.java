/*
 * Requests the app's dangerous permissions on Android 6.0 and later and, when any are refused,
 * explains them in a PermissionDialog. checkPermission issues the request. The host activity must
 * pass its onRequestPermissionsResult arguments to requestPermissionsResult, which lists the
 * denied permissions by display name. The dialog then leads either to the app's system settings
 * page or to closing the activity. One dialog instance is kept and reused across calls.
 */
package com.dornebex.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NOTE 权限检测.
 * <p/>
 */

public class PermissionManager {

	private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码

	private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

	private PermissionsChecker mChecker; // 权限检测器
	private Activity activity;

	private PermissionDialog dialog;
	
	public PermissionManager(Activity activity) {
		this.activity = activity;
		mChecker = new PermissionsChecker(activity);
	}

	// 缺少权限时, 请求危险权限
	public void checkPermission(Activity activity) {
		// Closes a dialog left from an earlier denial before asking again.
		if(dialog != null){
			dialog.dismiss();
		}
		
		// Below API 23 permissions are granted at install, so nothing is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] strs = PermissionUtils.getDangerPermissions(activity);
            if(mChecker.lacksPermissions(strs))
				activity.requestPermissions(strs,
						PERMISSION_REQUEST_CODE);
		}
	}

    public void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A result for a different request code also falls through to the dialog.
        if (requestCode == PERMISSION_REQUEST_CODE
                && PermissionUtils.hasAllPermissionsGranted(grantResults)) {
        } else {
            List<String> noAplly = new ArrayList<String>();
            for (int i = 0; i < grantResults.length; i++) {
                // The permissions and results arrays are indexed in parallel.
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    noAplly.add(permissions[i]);
                }
            }
			String msg = activity.getString(ResourceUtil.getStringId(activity,"sh_string_help_text"));
			// The denied names are inserted into the help text as one block, one name per line.
			showDialog(activity, String.format(msg, getNotApplyPermissions(activity,noAplly)));
        }
    }

	private void showDialog(final Activity activity, String msg) {
		if (dialog == null)
			dialog = new PermissionDialog(activity);
		// The listener is replaced on each call so its callbacks use the latest activity.
		dialog.setOnMyDialogClickListener(new PermissionDialog.OnMyDialogClickListener() {
			@Override
			public void onConfirmClick(Dialog tDialog) {
				tDialog.dismiss();
				startAppSettings(activity);
			}

			@Override
			public void onCancelClick(Dialog tDialog) {
				tDialog.dismiss();
				activity.finish();
			}
		});
		dialog.show();
		// This must follow show(), because the dialog's views exist only after its onCreate.
		dialog.setMessage(msg);
	}

	// 启动应用的设置
	private void startAppSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Builds "package:" plus this app's package name, which opens this app's details page in
		// system settings.
		intent.setData(Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName()));
		activity.startActivity(intent);
	}

    public static String getNotApplyPermissions(Activity context, List<String> applys) {
		// The set drops duplicates when two permissions map to the same name; its iteration order
		// is unspecified.
		Set<String> stringSet = new HashSet<String>();
		for (int i = 0; i < applys.size(); i++) {
			stringSet.add(Utils.getParamCnfValuebyKey(context,
					"per.cnf", applys.get(i)));
		}

		StringBuffer stringBuffer = new StringBuffer();
		for (Object obj : stringSet) {
			// A null lookup result fails instanceof and is skipped.
			if (obj instanceof String) {
				stringBuffer.append(obj + "\n");
			}
		}
		return stringBuffer.toString();
    }
}
