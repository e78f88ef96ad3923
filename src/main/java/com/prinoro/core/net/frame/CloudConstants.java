/*
 * Shared network constants: the API host, the key names of the reply envelope (code, data, msg),
 * server status codes and client-side error codes.
 */
package com.prinoro.core.net.frame;

public class CloudConstants {
    /**
     * Read once at class load; the system property cloud.api.host overrides the default host.
     */
    public static final String API_HOST = System.getProperty("cloud.api.host", "https://cloud-api.example");
    public final static int REQ_METHOD_POST = 1;
    public final static int REQ_METHOD_GET = 2;
    public static final String HTTP_RESPONSE_STATUS = "code";
    public static final String HTTP_RESPONSE_RESULT = "data";
    public static final String HTTP_RESPONSE_MSG = "msg";

    public static final int RES_EMPTYP=301;
    public static final int STATUS_TIMEOUT = 1000;
    public static final int STATUS_INVALID_PARAM = 1001;
    public static final int STATUS_NET_UNAVAIBLE = 1002;
    public static final int STATUS_INVALID_DEVICE = 1003;
    public static final int STATUS_NET_ERR = 1004;
    public static final int STATUS_SRV_ERR = 1005;
    public static final int STATUS_UNKNOWN_ERR = -1;

    public static final int STATUS_PACKAGING = 1323;//打包
    public static final int STATUS_UNPACKAGING = 1324;//取消打包

    public static final int STATUS_OK = 200;
    public static final int STATUS_ERR = -1;
    /**
     * RES_SUCCESS and RES_401 have the same values as STATUS_TIMEOUT and STATUS_NET_UNAVAIBLE;
     * code is compared by number, so these names match the same replies.
     */
    public static final int RES_SUCCESS = 1000;
    public static final int RES_401 = 1002;
    /**
     * Negative values are set only on the client by CloudAPI, so they never match a server code.
     */
    public static final int RES_CUSTOM_NET_ERR = -1101;
    public static final int RES_CUSTOM_UNKNOW = -1102;
    public static final int RES_TOKEN_UNVALID = 103;
    public final static String MSG_NET_ERR = "无法正常访问网络，请检查网络是否通畅";
    public final static String MSG_NET_UNKNOW = "访问网络异常，请与客服联系";
}
