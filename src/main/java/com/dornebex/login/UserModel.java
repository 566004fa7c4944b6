/*
 * Builds AsyncHttpRequest objects for account operations without sending them: login,
 * registration, PIN codes, password reset and change, phone and mail binding and unbinding,
 * real-name and phone certification, user info and a health limit refresh. Every method uses the
 * same steps. It sets the API path and the request ID to one endpoint string, then passes the
 * caller's postString through Utils.getBase64 into a single form field named "param". The
 * configured request goes back to the caller, who must dispatch it. All nineteen paths are
 * distinct, so each request ID maps to exactly one method.
 */
package com.dornebex.login;

import com.dornebex.network.AsyncHttpRequest;
import com.dornebex.util.Utils;

public class UserModel implements IUserModel {

	/**
	 * postString is encoded whole, so the caller must assemble every field the server expects
	 * before calling; the same holds for every method below.
	 */
	@Override
	public AsyncHttpRequest userLogin(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/login");
		postRequest.setRequestID("user/login");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest userRegist(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/register");
		postRequest.setRequestID("user/register");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	/**
	 * The name does not match the path: this posts to user/verify_pin, while userPhoneSetPwd
	 * further down is the one that posts to user/phone_register.
	 */
	@Override
	public AsyncHttpRequest userPhoneRegist(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/verify_pin");
		postRequest.setRequestID("user/verify_pin");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}


	@Override
	public AsyncHttpRequest userGetRandomRegistAccount(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("userExt/new_uname");
		postRequest.setRequestID("userExt/new_uname");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}


	/**
	 * The registration code comes from user/get_pin2, and the random account name from
	 * userExt/new_uname, so registration-related requests span both the user/ and userExt/
	 * prefixes.
	 */
	@Override
	public AsyncHttpRequest userGetRegistCode(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/get_pin2");
		postRequest.setRequestID("user/get_pin2");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	/**
	 * Although named for setting a password, this targets the user/phone_register endpoint.
	 */
	@Override
	public AsyncHttpRequest userPhoneSetPwd(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/phone_register");
		postRequest.setRequestID("user/phone_register");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}


	@Override
	public AsyncHttpRequest userFindPwd(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/pwd_getback2");
		postRequest.setRequestID("user/pwd_getback2");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest userModifyPwd(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/pwd_change");
		postRequest.setRequestID("user/pwd_change");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	/**
	 * Binding a phone is a two-step pair under user/, phone_bind2 and then phone_bind_verify,
	 * while unbinding uses the userExt/ pair unPhone2 and unPhoneVerify further down.
	 */
	@Override
	public AsyncHttpRequest userBandPhoneGetCode(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/phone_bind2");
		postRequest.setRequestID("user/phone_bind2");
		postRequest.addRequestFormParam("param", Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest userBandPhone(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/phone_bind_verify");
		postRequest.setRequestID("user/phone_bind_verify");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest userBandEmail(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user/mail_bind");
		postRequest.setRequestID("user/mail_bind");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	/**
	 * The "ById" variant posts to userExt/act_realname; the plain reqCertification posts to
	 * userExt/act_bind_phone, and getCertificationCode fetches its code from
	 * userExt/bind_phone_pin.
	 */
	@Override
	public AsyncHttpRequest reqCertificationById(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("userExt/act_realname");
		postRequest.setRequestID("userExt/act_realname");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest reqCertification(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("userExt/act_bind_phone");
		postRequest.setRequestID("userExt/act_bind_phone");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest getCertificationCode(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("userExt/bind_phone_pin");
		postRequest.setRequestID("userExt/bind_phone_pin");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest userGetUnBandPhoneCode(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("userExt/unPhone2");
		postRequest.setRequestID("userExt/unPhone2");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest userUnBandPhone(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("userExt/unPhoneVerify");
		postRequest.setRequestID("userExt/unPhoneVerify");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest userUnBandEmail(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("userExt/unMail");
		postRequest.setRequestID("userExt/unMail");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	@Override
	public AsyncHttpRequest userGetUserInfo(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("userExt/info");
		postRequest.setRequestID("userExt/info");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}

	/**
	 * This is the only request under the user_health/ prefix; every other path starts with user/
	 * or userExt/.
	 */
	@Override
	public AsyncHttpRequest userHealthLimit(String postString) {
		AsyncHttpRequest postRequest = new AsyncHttpRequest();
		postRequest.setAPIPath("user_health/refresh_limit");
		postRequest.setRequestID("user_health/refresh_limit");
		postRequest.addRequestFormParam("param",Utils.getBase64(postString));
		return postRequest;
	}
}
