/*
 * Static helpers for building requests and for device and package lookups. They cover URL-encoding
 * and Base64 of request text, MD5 through the MD5 class, manifest meta-data and asset config
 * reads, shared preference reads, the device id and an installed-package check. A lookup that
 * fails on a missing package, file or key returns "" (null for the asset key) instead of throwing,
 * and logs the cause through SHLog where there is one.
 */
package com.dornebex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * UTF-8 URL编码，null编码为空串
     */
    public static String toURLEncoded(String str) {
        if (str == null) {
            return "";
        }
        try {
            // URLEncoder encodes a space as '+', not %20; for example "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every JVM, so this branch only rethrows to satisfy the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * UTF-8文本的Base64（不换行）
     */
    public static String getBase64(String str) {
        // NO_WRAP keeps the result on one line with no trailing newline, so it can go straight
        // into a parameter; for example "abc" gives "YWJj".
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getMD5(String str) {
        return MD5.getMD5(str);
    }

    /**
     * application下meta-data的值；纯数字的值在manifest中会存成数字，这里一律转为文本
     */
    public static String GetApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // get(key) is used rather than getString(key), so a value the manifest stored as a
            // number, for example 12345, still comes back as "12345" through String.valueOf.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return "";
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            SHLog.e("GetApplicationMetaData : " + e.toString());
            return "";
        }
    }

    /**
     * 读取共享存储file中key的文本，未保存时为""
     */
    public static String getSharedPreferences(Context context, String file, String key) {
        // Private mode; a file or key that was never written both give "".
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 设备标识：ANDROID_ID，无需权限
     */
    public static String getImei(Context context) {
        // ANDROID_ID needs no runtime permission; a null from getString is mapped to "" so that
        // callers can concatenate the result.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 是否安装了包名为packageName的应用
     */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * assets下key=value格式文件中key对应的值，没有时为null
     */
    public static String getParamCnfValuebyKey(Context context, String fileName, String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                // index > 0 skips lines without '=' and lines with an empty key. The split is at
                // the first '=', so a value may contain '='. Key and value are trimmed and the
                // first matching line wins: " channel = 42 " for key "channel" returns "42".
                if (index > 0 && line.substring(0, index).trim().equals(key)) {
                    return line.substring(index + 1).trim();
                }
            }
        } catch (IOException e) {
            SHLog.e("getParamCnfValuebyKey : " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no line matches or when the file could not be opened or read.
        return null;
    }
}
