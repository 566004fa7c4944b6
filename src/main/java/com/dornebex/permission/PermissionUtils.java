/*
 * Run-time permission helpers: one lists the manifest permissions that must be requested at run
 * time, the other checks the result array of a request.
 */
package com.dornebex.permission;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.dornebex.util.SHLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * The permissions that the manifest requests whose protection level is dangerous, that is the
     * ones that must be asked for at run time.
     */
    public static String[] getDangerPermissions(Activity activity) {
        List<String> dangers = new ArrayList<String>();
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest asks for none; the result is then an
            // empty array, not null.
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    try {
                        PermissionInfo info = pm.getPermissionInfo(permission, 0);
                        // The base mask strips flag bits before comparing, so a dangerous
                        // permission that also carries extra flags still matches.
                        if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            dangers.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // 系统不认识的权限不用申请
                        SHLog.d("getDangerPermissions unknown : " + permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the permissions gathered so far are returned,
            // which is an empty array.
            e.printStackTrace();
        }
        return dangers.toArray(new String[dangers.size()]);
    }

    // 所有权限都已授予
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array returns true; a single PERMISSION_DENIED anywhere returns false.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
