/*
 * Plain holder for one request: the API path, an ID to match its answer, and form parameters added
 * one at a time. Nothing here sends it. The getter returns the map field itself, so changes to it
 * change the request.
 */
package com.dornebex.network;

import java.util.HashMap;

/**
 * 一个待发送的请求：接口路径、用于匹配应答的请求ID和表单参数，由BasePresenter发送
 */
public class AsyncHttpRequest {
    private String apiPath;
    private String requestID;
    private HashMap<String, String> formParams = new HashMap<String, String>();

    public void setAPIPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public String getAPIPath() {
        return apiPath;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestID() {
        return requestID;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void addRequestFormParam(String key, String value) {
        formParams.put(key, value);
    }

    public HashMap<String, String> getRequestFormParams() {
        return formParams;
    }
}
