/*
 * Fetches the floating menu entries from the server and, on success, stores them in ListBean and
 * shows the floating button through the shared FloatingViewController. The request is a signed,
 * Base64-encoded parameter posted asynchronously; a failed request shows nothing.
 */
package com.dornebex.floatingView;

import android.app.Activity;
import android.util.Log;

import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.MD5;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户中心悬浮球列表
 */
public class RequestShowFloatView {
    public static void requestShowFloatView(final Activity activity) {
        String base64 = Utils.toURLEncoded(SDKSettings.gameId) + "," + Utils.toURLEncoded(SDKSettings.channelId) + "," + Utils.toURLEncoded(SDKSettings.imei) + "," + Utils
                .toURLEncoded(SDKSettings.system) + "," + Utils.toURLEncoded(SDKSettings.version);
        // The signature is the MD5 of the joined fields with a fixed string appended; it is added
        // as the last comma field before Base64 encoding.
        String MD5sign = MD5.getMD5(base64 + "YOUR_SIGN_KEY");
        base64 = base64 + "," + MD5sign;
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("param", Utils.getBase64(base64));
        mParams.put("model", Utils.toURLEncoded(SDKSettings.model));
        mParams.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        AsyncHttp.doPostAsync(1, "nav/lists", mParams, new ShHttpResponse(null, activity.getString(ResourceUtil
                .getStringId(activity, "shsdk_login_ing"))) {
            // Each request has its own list, held by its response object.
            List<String> menuItems = new ArrayList<String>();

            @Override
            public void onSuccess(int code, String content) {
                Log.i("SHLog", "onSuccess code=" + code + "---message= " + content);
                if (code == 0) {
                    try {
                        JSONArray jay = new JSONArray(content);
                        int iSize = jay.length();
                        for (int i = 0; i < iSize; i++) {
                            // Each array element is kept as its JSON text; a parse error keeps the
                            // elements read before it, and the list is still stored and the button
                            // still shown.
                            String obj = jay.getJSONObject(i).toString();
                            menuItems.add(obj);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ListBean.setURLLIST(menuItems);
                    // The list is stored before init, so a menu built on a later tap reads the new
                    // entries; init returns at once if the button is already shown.
                    FloatingViewController controller = FloatingViewController.getSdkInstance(activity);
                    controller.init();
                    ListBean.setCONTROLLER(controller);

                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }
}
