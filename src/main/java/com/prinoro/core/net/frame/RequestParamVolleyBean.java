package com.prinoro.core.net.frame;

import org.json.JSONObject;

/**
 * One Volley request as RequestConfig builds it: method number (handed to Volley unchanged), full
 * URL and JSON body (null for none).
 */
public class RequestParamVolleyBean {
    private int method;
    private String uri;
    private JSONObject jsonRequest;

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public JSONObject getJsonRequest() {
        return jsonRequest;
    }

    public void setJsonRequest(JSONObject jsonRequest) {
        this.jsonRequest = jsonRequest;
    }

    @Override
    public String toString() {
        return "RequestParamVolleyBean [method=" + method + ", uri=" + uri + ", jsonRequest=" + jsonRequest + "]";
    }
}
