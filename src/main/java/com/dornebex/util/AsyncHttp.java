/*
 * Posts URL-encoded forms through HttpURLConnection, on a new thread for each call, and hands the
 * outcome back on the main looper. The ShHttpResponse overload wraps the low-level one: it shows
 * loading before sending and hides it on the reply. It then parses {code,msg} and routes to
 * onSuccess or onError. Because the reply is posted to the main thread, callers may touch views in
 * their callbacks.
 */
package com.dornebex.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 向SDK服务器POST表单（application/x-www-form-urlencoded），在后台线程联网，在主线程回调。
 * type 1 为SDK接口地址 SDKSettings.sdkApiUrl，type 2 为用户健康接口地址 SDKSettings.healthApiUrl。
 */
public class AsyncHttp {

    /**
     * In milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    public interface OnAsyncResponse {
        /**
         * body为应答正文（连接失败时为null），httpStatus为HTTP状态码（连接失败时为-1），message为状态说明或错误信息
         */
        void respond(String body, int httpStatus, String message);
    }

    /**
     * 服务器应答 {"code":int,"msg":...}：200时交给onSuccess，连接失败、非200或无法解析时交给onError
     */
    public static void doPostAsync(int type, String path, HashMap<String, String> params, final ShHttpResponse response) {
        // Paired with hideLoading, which the callback below calls first on every path, failures
        // included.
        response.showLoading();
        doPostAsync(type, path, params, new OnAsyncResponse() {
            @Override
            public void respond(String body, int httpStatus, String message) {
                response.hideLoading();
                // A 404, a 201 and the -1 of a network failure all go to onError with that status.
                if (httpStatus != HttpURLConnection.HTTP_OK) {
                    response.onError(httpStatus, message);
                    return;
                }
                int code;
                String msg;
                try {
                    // code must be numeric; a missing code throws and becomes onError, while a
                    // missing msg becomes empty. Example: {"code":-9} gives onSuccess(-9, "").
                    JSONObject json = new JSONObject(body);
                    code = json.getInt("code");
                    msg = json.optString("msg", "");
                } catch (JSONException e) {
                    SHLog.e("AsyncHttp bad answer : " + body);
                    response.onError(httpStatus, e.toString());
                    return;
                }
                // A nonzero code still arrives in onSuccess; each caller decides what it means.
                response.onSuccess(code, msg);
            }
        });
    }

    /**
     * url不是http(s)开头时，视为type对应服务器地址下的路径
     */
    public static void doPostAsync(int type, String url, final HashMap<String, String> params, final OnAsyncResponse response) {
        // URL and form are built on the calling thread, so later changes to the params map have no
        // effect on this request.
        final String fullUrl = getUrl(type, url);
        final String form = buildForm(params);
        SHLog.i("AsyncHttp post " + fullUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                int status = -1;
                String message;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                    os.close();
                    status = conn.getResponseCode();
                    message = conn.getResponseMessage();
                    // From 400 upward the error stream is read. It can be null, and body then
                    // stays null while status is set.
                    InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (is != null) {
                        body = read(is);
                    }
                } catch (IOException e) {
                    // A read failure after a status arrived also resets status to -1, so the
                    // caller sees it as a connection failure.
                    status = -1;
                    message = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Final copies are needed for capture by the main-thread runnable.
                final String fBody = body;
                final int fStatus = status;
                final String fMessage = message;
                // A Handler on the main looper can be created from this background thread, and it
                // makes respond run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        response.respond(fBody, fStatus, fMessage);
                    }
                });
            }
        }).start();
    }

    private static String getUrl(int type, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Any type other than 2 uses the SDK base. Example: base x/api with path /user/login gives
        // x/api/user/login; a slash is added to the base only if missing, and a leading slash is
        // stripped from the path.
        String base = type == 2 ? SDKSettings.healthApiUrl : SDKSettings.sdkApiUrl;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }

    private static String buildForm(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // '&' goes only between pairs: two entries give k1=v1&k2=v2, and an empty map gives an
            // empty body. HashMap iteration sets the pair order.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(Utils.toURLEncoded(entry.getKey())).append("=").append(Utils.toURLEncoded(entry.getValue()));
        }
        return sb.toString();
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        // Decoding happens once, after all bytes are in, so a multibyte character split across two
        // 4096-byte reads is still decoded correctly.
        return out.toString("UTF-8");
    }
}
