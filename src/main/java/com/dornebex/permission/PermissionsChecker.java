/*
 * Reports whether any of the given permissions is still missing. It uses the application context,
 * so the checker holds no activity.
 */
package com.dornebex.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查权限的工具类
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    // 判断权限集合, 有一个未授予即为缺少
    public boolean lacksPermissions(String... permissions) {
        // Returns true at the first denied permission; called with no arguments it returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
