/*
 * Runs the first stage of a payment. It signs and encodes the order fields and posts them to
 * "pay/ini". On result code zero it copies the returned order data into the caller's map, builds a
 * Bundle of order fields there, and reports success through the SdkCallback taken from that map.
 * Non-zero codes show a toast or set up identity certification and then report failure, and
 * transport errors also report failure.
 */
package com.dornebex.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dornebex.certification.IdCertificationBtn;
import com.dornebex.certification.IdCertificationView;
import com.dornebex.common.utils.ProgressDialogUtils;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.underAgeHealth.UnderAgeRequest;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.third.base.SdkCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWith921 {


	private static String TAG = "deepsea_pay";

	/**
	 * Replaced at the start of each requestInitPay call and read by every result path; if the map
	 * holds no SdkCallback, the first report throws NullPointerException.
	 */
	static SdkCallback ttCallBack;

	/**
	 * The map is both input and output: order_num, 3rdext and bundle are written back into the
	 * same instance the caller passed.
	 */
	public static void requestInitPay(final HashMap<String, Object> map,
                                      final Activity context, final PayCallback payCallback) {
		ttCallBack = (SdkCallback)map.get("SdkCallback");
		String param = getPaymentValue(map, context);

		HashMap<String, String> pay_map = new HashMap<String, String>();
		pay_map.put("param", param);
		pay_map.put("model", Utils.toURLEncoded(SDKSettings.model));
		pay_map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		pay_map.put("sdkextra", Utils.toURLEncoded((String) map.get("sdkextra")));
		AsyncHttp.doPostAsync(1,
				"pay/ini", pay_map, new ShHttpResponse(context,
						context.getString(ResourceUtil.getStringId(context,
								"shsdk_pay_login_ing"))) {
					@Override
					public void onSuccess(int code, String message) {
						SHLog.i("code=" + code + ",msg=" + message);
						ProgressDialogUtils.dismiss();
						if (code == 0) {

							try {
								JSONObject jo_msg = new JSONObject(message);
								String ext = jo_msg.optString("data");
								// The tp flag is stored before data is checked, so it is updated
								// even when data holds no order.
								SDKSettings.isThirdPayment = jo_msg.optBoolean("tp");
								// A data value of exactly "[]" skips parsing. Any other value must
								// be a JSON object, or the catch below reports failure. order_num
								// defaults to "-1" and 3rdext to an empty string.
								if (!ext.equals("[]")) {
									JSONObject jo_ext = new JSONObject(ext);
									map.put("order_num", jo_ext.optString("o_num", "-1"));
									map.put("3rdext",
											jo_ext.optString("3rdext", ""));
								}
								doPay(map, payCallback, context);
							} catch (JSONException e) {
								e.printStackTrace();
								ttCallBack.onPayInitCallback(false, e.toString());
							}

						} else {
							try {
								// A failure body containing "sm" is parsed as JSON whose sm field
								// is itself JSON, and its show_text is toasted if present. A parse
								// error is only logged, so the failure callback below still runs.
								if (message.contains("sm")){// 未成年提示防沉迷信息
									JSONObject jo_msg = new JSONObject(message);
									String sm = jo_msg.optString("sm");

									IdCertificationView idCertificationView = new IdCertificationView(context);

									idCertificationView.setIdCertificationBtn(new IdCertificationBtn() {
										@Override
										public void onSuccess() {
											// 实名认证成功以后 进行用户未成年防沉迷接口访问
											UnderAgeRequest underAgeRequest = new UnderAgeRequest(context);
											// The under-age check uses the uid held in
											// SDKSettings, not the one in the payment map.
											underAgeRequest.requestShowUnderAgeView(SDKSettings.uid,null,false);

										}

										@Override
										public void onCancelClick() {

										}
									});
									JSONObject  json_sm = new JSONObject(sm);
									String show_text= json_sm.optString("show_text");
									if (!TextUtils.isEmpty(show_text)){
										Toast.makeText(context, show_text,
												Toast.LENGTH_LONG).show();
									}


								}else if (code == -12) {
									// Code -12 toasts the raw body; other codes do the same below
									// when the body is non-empty.
									Toast.makeText(context, message.toString(),
											Toast.LENGTH_LONG).show();
								} else if (!TextUtils.isEmpty(message)) {
									Toast.makeText(context, message.toString(),
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ttCallBack.onPayInitCallback(false, message);
						}
					}

				@Override
					public void onError(int code, String msg) {
						ttCallBack.onPayInitCallback(false,msg);
					}
				});
		Log.e(TAG, "payWithOther: XX");
	}

	private static void doPay(HashMap<String, Object> map, PayCallback payCallback,
			Activity context) {
		// A missing field only toasts "<key>  isNull" and continues with an empty string; the
		// payment is not stopped.
		String uname = (String) map.get("uname");
		String uid = checkIsNull(map, "uid", context);
		String role_id = checkIsNull(map, "role_id", context);
		String role_name = checkIsNull(map, "role_name", context);
		String server_id = checkIsNull(map, "server_id", context);
		String role_level = checkIsNull(map, "role_level", context);
		String server_name = checkIsNull(map, "server_name", context);
		String game_no = checkIsNull(map, "game_no", context);
		String pay_money = checkIsNull(map, "pay_money", context);
		String product_name = checkIsNull(map, "product_name", context);
		String ext = (String) map.get("ext");
		SHLog.i("sdk payWith921 start");


		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putString("game_no", game_no);
		bundle.putString("order_money", pay_money);
		bundle.putString("order_name", product_name);
		bundle.putString("role_name", role_name);

		bundle.putString("server_id", server_id);
		bundle.putString("ext", ext);
		// The order details travel back to the caller through the map, while the callback carries
		// only the REQUESTPAYINIT marker.
		map.put("bundle", bundle);
		ttCallBack.onPayInitCallback(true,REQUESTPAYINIT);
	}

	public static final String REQUESTPAYINIT = "requestPayInit";

	private static String checkIsNull(HashMap<String, Object> data, String key,
			Activity context) {
		String value = (String) data.get(key);
		if (value == null || value.equals("")) {
			ToastUtil.show(context, key + "  isNull");
			return "";
		} else {
			return value;
		}
	}

	private static String getPaymentValue(HashMap<String, Object> map,
			Activity act) {

		String pay_money = (String) map.get("pay_money");
		// pay_money must parse as a number: null throws NullPointerException and other text throws
		// NumberFormatException. The amount is truncated, not rounded, so "6.99" becomes "6".
		float f_pay_money = Float.valueOf(pay_money);
		String s_pay_money = "" + (int) f_pay_money;
		String uname = Utils.toURLEncoded((String) map.get("uname"));
		String uid = Utils.toURLEncoded((String) map.get("uid"));
		String rid = Utils.toURLEncoded((String) map.get("role_id"));
		String rname = (String) map.get("role_name");
		String rlev = (String) map.get("role_level");
		String sid = (String) map.get("server_id");
		String sname = (String) map.get("server_name");
		String game_no = (String) map.get("game_no");
		String product_name = (String) map.get("product_name");
		String ext = (String) map.get("ext");

		StringBuilder sb = new StringBuilder();
		// The order of these fields fixes both the payload and its signature, so adding, removing
		// or reordering entries changes what is sent.
		sb.append(RSAUtils.getURLEncoded(new String[]{SDKSettings.gameId, SDKSettings.channelId,
				SDKSettings.imei, SDKSettings.system, SDKSettings.version, uid, game_no, s_pay_money,
				product_name, rname, sid, ext}));

		// The MD5 covers the encoded fields with a fixed suffix appended, and the returned value
		// is the Base64 of "fields,md5".
		String md5_sign = Utils.getMD5(sb.toString() + "YOUR_PAY_SIGN_KEY");

		return Utils.getBase64(sb.toString() + "," + md5_sign);
	}

}
