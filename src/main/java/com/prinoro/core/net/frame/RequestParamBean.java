package com.prinoro.core.net.frame;

import net.tsz.afinal.http.AjaxParams;

/**
 * One form request as RequestConfig.takeConfig builds it: method number, full URL and form fields.
 */
public class RequestParamBean {
    private int method;
    private String uri;
    private AjaxParams requestParam;

    public void setMethod(int method) {
        this.method = method;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setRequestParam(AjaxParams requestParam) {
        this.requestParam = requestParam;
    }
}
