/*
 * Posts a payment result to a server and reports the outcome through the SDK pay callback,
 * retrying while the HTTP status is not 200. handleMessage expects msg.obj to be the parameter
 * map, with the target in "url" and an optional attempt count in "resend_times". Each failure
 * re-queues the same map on this Handler, and the final response goes to notifyFinished.
 */
package com.dornebex.pay.notify;

import android.os.Handler;
import android.os.Message;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.SHLog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import third.sdk.ThirdSDK;

public class PaymentNotify extends Handler {

	/**
	 * Retries continue while the attempt count is below 5, so a server that never answers 200 gets
	 * six posts in all.
	 */
	private static final int MAX_TIME = 5;
	private static final int DELAY = 30;

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		final HashMap<String, String> payInfo = (HashMap<String, String>) msg.obj;
		
		final String notifyUrl = payInfo.get("url");
		int times = 0;
		if (payInfo.containsKey("resend_times")) {
			times = Integer.valueOf(payInfo.get("resend_times"));
			// The count is removed so it is not posted with the parameters, and it is put back
			// with the next value only on a retry.
			payInfo.remove("resend_times");
		}
		
		final int finalTimes = times;
		AsyncHttp.doPostAsync(1, notifyUrl, payInfo,
				new AsyncHttp.OnAsyncResponse() {

					@Override
					public void respond(String response, int code, String msg) {
						SHLog.i(response + "-this is--" + notifyUrl);
						if(code!=HttpURLConnection.HTTP_OK&&finalTimes<MAX_TIME) {
							payInfo.put("resend_times", (finalTimes + 1) + "");
							Message message = new Message();
							message.what = 1;
							message.obj = payInfo;
							// The delay is the old count times 30 ms, so counts 0 to 4 wait 0, 30,
							// 60, 90 and 120 ms before resending.
							sendMessageDelayed(message, finalTimes * DELAY);
						} else {
							notifyFinished(response, code, msg);
						}
					}
				});
	}
	
	private void notifyFinished(String response , int code , String msg){
		SHLog.i(response);
		if (code != HttpURLConnection.HTTP_OK) {
			ThirdSDK.getInstance().getSdkCallback()
				.onPayFinishCallback(false, "http error");
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			// Only a "result" of "0" counts as success; a missing field gives "" and reports
			// failure with the server's "msg".
			String ret = json.optString("result", "");
			if (null != ret && ret.equals("0")) {
				ThirdSDK.getInstance().getSdkCallback()
					.onPayFinishCallback(true, "Pay success");
			} else {
				ThirdSDK.getInstance().getSdkCallback()
					.onPayFinishCallback(false, json.optString("msg", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ThirdSDK.getInstance().getSdkCallback()
				.onPayFinishCallback(false, e.toString());
		}
	}

}
