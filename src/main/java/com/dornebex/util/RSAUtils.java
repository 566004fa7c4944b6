/*
 * Builds the param strings for login, registration and binding requests. Each builder adds its
 * groups in argument order, encodes each value, skips a null group and joins the values with
 * commas. Example: values a and b with sign true give a,b followed by a comma and the MD5 of a,b
 * with the key appended.
 */
package com.dornebex.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼接接口的param参数：各值URL编码后以","连接，需要签名时在末尾加上","和(拼接串+签名key)的MD5
 */
public class RSAUtils {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public static String getURLEncoded(String[] values) {
        List<String> list = new ArrayList<String>();
        add(list, values);
        return TextUtils.join(",", list);
    }

    public static String getRegisterAndLoginParams(String[] first, String[] second, String[] third, boolean sign) {
        List<String> list = new ArrayList<String>();
        add(list, first);
        add(list, second);
        add(list, third);
        return sign(TextUtils.join(",", list), sign);
    }

    public static String getPhoneRegistParams(String[] setParams, String[] commonParams, String token, boolean sign) {
        List<String> list = new ArrayList<String>();
        add(list, setParams);
        add(list, commonParams);
        // The token always comes last, as one more encoded value.
        add(list, new String[]{token});
        return sign(TextUtils.join(",", list), sign);
    }

    // 空数组不加任何值
    private static void add(List<String> list, String[] values) {
        // Only a null array is skipped; each element of a non-null array goes to
        // Utils.toURLEncoded as is.
        if (values == null) {
            return;
        }
        for (String value : values) {
            list.add(Utils.toURLEncoded(value));
        }
    }

    private static String sign(String param, boolean sign) {
        if (!sign) {
            return param;
        }
        // The hash covers the joined string with the key appended, not the key alone.
        return param + "," + MD5.getMD5(param + SIGN_KEY);
    }
}
