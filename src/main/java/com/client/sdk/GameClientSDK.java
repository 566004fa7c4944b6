/*
 * Bridges a web game in a WebView to the native Sdk. Page script calls the JavascriptInterface
 * methods, which post the matching Sdk call to the UI thread. The Sdk answers through the
 * SdkCallback methods, which build a javascript: URL and load it into the stored WebView. The
 * class is a lazily created singleton: init stores the Activity that the bridge methods need, and
 * setWebView must be called before any callback fires. The lifecycle methods pass the host
 * activity's events unchanged to the Sdk.
 */
package com.client.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.client.Sdk;
import com.client.SdkCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameClientSDK implements SdkCallback {

    private static GameClientSDK gameClientSDK = null;
    private static String TAG = GameClientSDK.class.getSimpleName();
    private Sdk sdk = null;
    /**
     * Page that receives every javascript: callback; it stays null until setWebView is called.
     */
    private WebView web = null;
    /**
     * Set by init and used to post work to the UI thread, and as the context for the share
     * permission check and its toast.
     */
    private Activity activity = null;


    private GameClientSDK() {
        sdk = Sdk.getInstance();
    }

    @JavascriptInterface
    public void init(Activity activity, InitCallback initCallback) {
        // None of the other bridge methods work before this assignment, because each of them
        // dereferences the stored activity.
        sdk.init(activity, this,initCallback);
        this.activity = activity;
    }

    @JavascriptInterface
    public void login() {
        Log.d(TAG, "login");
        // Calls from page script can arrive off the UI thread, so the Sdk call is posted to it;
        // every other bridge method follows the same pattern.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.login();
            }
        });
    }

    @JavascriptInterface
    public void uploadInfo(final String roleInfo) {
        Log.d(TAG, "uploadInfo");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.uploadInfo(roleInfo);
            }
        });
    }

    @JavascriptInterface
    public void pay(final String payInfo) {
        Log.d(TAG, "pay " + payInfo);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.pay(payInfo);
            }
        });
    }

    @JavascriptInterface
    public void share(final String shareInfo) {
        Log.d(TAG, "share " + shareInfo);
        // Checked on the calling thread before anything is posted. Without storage write
        // permission, a toast asks the user to enable it in settings, and neither sdk.share nor
        // shareCallback runs.
        if(ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
            Toast.makeText(activity,"请打开设置-应用程序-打开读写权限",Toast.LENGTH_LONG).show();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creates one fixed folder directly under external storage if it is absent; mkdir
                // makes a single level and its result is ignored.
                File file = new File(Environment.getExternalStorageDirectory(),"Boohee");
                if(!file.exists()){
                    file.mkdir();
                }
                sdk.share(shareInfo);
                final JSONObject json = new JSONObject();
                try {
                    json.put("timeline","朋友圈");
                    json.put("friend","微信好友");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Created on the UI thread, so the delayed task also runs on the main looper.
                Handler handler = new Handler();
                // The page's shareCallback is sent 6000 ms after sdk.share is called, with ret
                // success and the two labels as info, whatever the share outcome.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareCallback(json.toString());
                    }
                }, 6000);
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        Log.d(TAG, "logout");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.logout();
            }
        });
    }

    @JavascriptInterface
    public void exit() {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                sdk.exit();
            }
        });
    }

    @JavascriptInterface
    public void showCustomerService(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.showCustomerService();
            }
        });

    }

    public void setWebView(WebView webview) {
        web = webview;
    }

    private static String toJsString(String s) {
        return JSONObject.quote(s).replace("%", "\\u0025");
    }

    /**
     * Passes JSON-looking text to the page as a live value. Null gives the literal null, and an
     * object or array is re-serialized with % escaped. A number, boolean or JSON null is written
     * as is. Anything else, including text that fails to parse, becomes a quoted string. Example:
     * true stays true, abc becomes "abc".
     */
    private static String toJsValue(String s) {
        if (s == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(s).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString().replace("%", "\\u0025");
            }
            if (value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
                return String.valueOf(value);
            }
            return toJsString(String.valueOf(value));
        } catch (JSONException e) {
            return toJsString(s);
        }
    }

    /**
     * Builds the {"ret":…,"info":…} reply used by the payment, share and exit callbacks;
     * String.valueOf turns a null info into the text null. Example: resultJson("fail", "timeout")
     * gives {"ret":"fail","info":"timeout"}.
     */
    private static String resultJson(String ret, String info) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
            json.put("info", String.valueOf(info));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void initCallback(final String info) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:initCallback(" + toJsString(info) + ")");
            }
        });

    }

    public void loginCallback(final String info) {
        Log.i("SHLog","info = " + info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other callbacks, login data goes through toJsValue, so a JSON payload
                // arrives as an object, not a string.
                web.loadUrl("javascript:loginCallback(" + toJsValue(info) + ")");
            }
        });
    }

    /**
     * Both outcomes are reported, with ret success or fail; the whole reply is then quoted, so the
     * page receives JSON text to parse.
     */
    public void paymentCallback(boolean success, String info) {
        String msg;
        if (success) {
            msg = resultJson("success", info);
        } else {
            msg = resultJson("fail", info);
        }
        final String s = msg;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:paymentCallback(" + toJsString(s) + ")");
            }
        });
    }

    public void logoutCallback(String info) {
        // This JSON is only written to the log; the page is reloaded instead of receiving a
        // callback.
        final String json = String.format("{\"ret\":\"success\",\"info\":\"%s\"}",info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SHLog","回调url = " + "javascript:logoutCallback(\'" + json + "\')");
                web.reload();

            }
        });
    }

    public void shareCallback(String info){
        final String json = resultJson("success", info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:shareCallback(" + toJsString(json) + ")");
            }
        });
    }

    public void exitCallback(String info){
        final String json = resultJson("successs", info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:exitCallback(" + toJsString(json) + ")");
            }
        });
    }

    public void onResume(Activity ac){
        sdk.onResume(ac);
    }

    public void onStop(Activity ac){
        sdk.onStop(ac);
    }

    public void onStart(Activity ac){
        sdk.onStart(ac);
    }


    public void onPause(Activity ac) {
        sdk.onPause(ac);
    }

    public void onRestart(Activity ac) {
        sdk.onRestart(ac);

    }

    public void onDesotry(Activity ac) {
        sdk.onDesotry(ac);

    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdk.onConfigurationChanged(newConfig);

    }

    public void onNewIntent(Activity ac, Intent intent) {
        sdk.onNewIntent(ac,intent);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(requestCode,resultCode,data);

    }

    public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(ac,requestCode,permissions,grantResults);

    }

    /**
     * The null check and the construction share a class lock, so concurrent first calls still
     * build only one instance.
     */
    public static GameClientSDK getIntance() {
        synchronized (GameClientSDK.class) {
            if (gameClientSDK == null) {
                gameClientSDK = new GameClientSDK();
            }
        }
        return gameClientSDK;
    }

    /**
     * Only a successful init reaches the page; like failed logins and logouts below, a failure
     * sends nothing.
     */
    @Override
    public void onSdkInitCallback(boolean success, String info) {
        if (success) {
            initCallback(info);
        }
    }

    @Override
    public void onSdkLoginCallback(boolean sucess, String info) {
        if (sucess) {
            loginCallback(info);
        }
    }

    @Override
    public void onSdkPaymentCallback(boolean success, String info) {
        //成功、错误都会回调
        paymentCallback(success, info);
    }

    @Override
    public void onSdkExitCallback(boolean success,String info) {
        if (success) {
            // A successful exit ends the whole process at once. A failed one does nothing, and
            // exitCallback is not sent from here.
            System.exit(0);
        }
    }

    @Override
    public void onSdkLogoutCallback(boolean success, String info) {
        if (success) {
            logoutCallback(info);
        }
    }

}
