/*
 * Sends JSON requests through one shared Volley queue and reports each reply to an
 * OnResultCallback as onSuccess or onError. request and requestFull build a JsonObjectRequest from
 * the method, URI and body that RequestConfig.takeConfigForVolley returns for the where id.
 * requestWithFile instead sends the body as a "data" form field of a MultipartRequest. Replies
 * pass through a status check that parses either the "data" field or the whole reply into the
 * class of the module sample object. Volley errors become client-side codes. A relogin status
 * clears the stored user and relaunches the app.
 */
package com.prinoro.core.net.frame;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.utils.JsonUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.main.AppContext;
import com.prinoro.smart.main.OcuHealthApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAPI {
    private final static String TAG = "CloudAPI";

    /**
     * Created on the first call to getHttpRequestQueue and then reused by every request for the
     * life of the process.
     */
    private static RequestQueue mHttpRequestQueue;

    /**
     * Overload that takes the raw reply text: success needs code to equal RES_SUCCESS (1000),
     * while RES_401 (1002) triggers a relogin before onError; JSON errors, such as a missing code
     * or msg, are thrown to the caller.
     */
    private static <T> void doWhenReceivedRes(T module, OnResultCallback<T> cb, String response, boolean isFull) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            LogUtils.d(TAG, "CloudApi onResponse: " + response);
        }
        JSONObject res = JsonUtils.getJSONObject(response);
        if (res.getInt(CloudConstants.HTTP_RESPONSE_STATUS) == CloudConstants.RES_SUCCESS) {
            String resultCloud = null;
            T t = null;
            if (module != null) {
                // With {"code":1000,"data":{"a":1}}, isFull false parses {"a":1} and isFull true
                // parses the whole object; a null module skips parsing, so onSuccess gets null.
                resultCloud = isFull ? res.toString() : res.getString(CloudConstants.HTTP_RESPONSE_RESULT);
                // The module instance is only a sample whose runtime class drives the parse; the
                // cast to T is unchecked.
                t = (T) JsonUtils.parseJson(resultCloud, module.getClass());
            }
            cb.onSuccess(t);
        } else {
            if (res.getInt(CloudConstants.HTTP_RESPONSE_STATUS) == CloudConstants.RES_401) {
                tryLogin();
            }
            cb.onError(res.getInt(CloudConstants.HTTP_RESPONSE_STATUS),
                    new Exception(res.getString(CloudConstants.HTTP_RESPONSE_MSG)));
        }
    }

    /**
     * Overload used by both request paths in this class: success is code 200, a missing "data"
     * becomes an empty string and yields onSuccess(null), and a parse failure gives
     * onError(RES_CUSTOM_UNKNOW) instead of a result.
     */
    private static <T> void doWhenReceivedRes(T module, OnResultCallback<T> cb, JSONObject res, boolean isFull) throws JSONException {
        if (res != null) {
            LogUtils.d(TAG, "CloudApi onResponse: " + res.toString());
        }
        if (res.getInt(CloudConstants.HTTP_RESPONSE_STATUS) == 200) {
            String resultCloud = null;
            T t = null;
            if (module != null) {
                if (isFull) {
                    try {
                        resultCloud = res.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cb.onError(CloudConstants.RES_CUSTOM_UNKNOW, null);
                        return;
                    }
                } else {
                    try {
                        // With {"code":200} and no "data" key, getString throws, the empty string
                        // skips parsing below, and the callback gets onSuccess(null).
                        resultCloud = res.getString(CloudConstants.HTTP_RESPONSE_RESULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultCloud = "";
                    }
                }
                if (!TextUtils.isEmpty(resultCloud)) {
                    try {
                        t = (T) JsonUtils.parseJson(resultCloud, module.getClass());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // parsing failed: report an error rather than a result
                        cb.onError(CloudConstants.RES_CUSTOM_UNKNOW, new Exception(CloudConstants.MSG_NET_UNKNOW));
                        return;
                    }
                }
            }
            cb.onSuccess(t);
        } else {
            // 103 equals RES_TOKEN_UNVALID; relogin clears the user and relaunches before the
            // callback hears the error.
            if (res.getInt(CloudConstants.HTTP_RESPONSE_STATUS) == 103)
                tryLogin();
            // A reply without "msg" throws JSONException here, and the listener in requestCustom
            // turns that into RES_CUSTOM_UNKNOW.
            cb.onError(res.getInt(CloudConstants.HTTP_RESPONSE_STATUS),
                    new Exception(res.getString(CloudConstants.HTTP_RESPONSE_MSG)));
        }
    }

    /**
     * Same flow as the JSONObject handler, but success is RES_SUCCESS and re-login happens on
     * RES_TOKEN_UNVALID. A parse failure becomes onError.
     */
    private static <T> void doWhenReceivedResForFul(T module, OnResultCallback<T> cb, JSONObject res, boolean isFull) throws JSONException {
        if (res != null) {
            LogUtils.d(TAG, "CloudApi onResponse: " + res.toString());
        }
        if (res.getInt(CloudConstants.HTTP_RESPONSE_STATUS) == CloudConstants.RES_SUCCESS) {
            String resultCloud = null;
            T t = null;
            if (module != null) {
                if (isFull) {
                    try {
                        resultCloud = res.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cb.onError(CloudConstants.RES_CUSTOM_UNKNOW, null);
                        return;
                    }
                } else {
                    try {
                        resultCloud = res.getString(CloudConstants.HTTP_RESPONSE_RESULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultCloud = "";
                    }
                }
                try {
                    if (!TextUtils.isEmpty(resultCloud)) {
                        t = (T) JsonUtils.parseJson(resultCloud, module.getClass());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the handler above, a parse failure here reports a null exception, so
                    // onError implementations must accept a null e.
                    cb.onError(CloudConstants.RES_CUSTOM_UNKNOW,null);
                    return;
                }
            }
            cb.onSuccess(t);
        } else {
            if (res.getInt(CloudConstants.HTTP_RESPONSE_STATUS) == CloudConstants.RES_TOKEN_UNVALID)
                tryLogin();
            cb.onError(res.getInt(CloudConstants.HTTP_RESPONSE_STATUS),
                    new Exception(res.getString(CloudConstants.HTTP_RESPONSE_MSG)));
        }
    }
    /**
     * Relogin is handled only by clearing the session and restarting the app, through restart.
     */
    private static void tryLogin() {
        restart();
    }
   /**
    * Parses only the reply's "data" field into the class of module; pass a null module when the
    * body is not needed.
    */
   public static <T> void request(int where, Object object, T module, OnResultCallback<T> cb) {
       requestCustom(where,object,module,cb,false);
   }
    /**
     * Parses the whole reply object, including code and msg, into the class of module.
     */
    public static <T> void requestFull(int where, Object object, T module, OnResultCallback<T> cb) {
        requestCustom(where, object, module, cb, true);
    }
    /**
     * Uploads the files under fileKey along with the object body; like request, it parses only the
     * "data" field.
     */
    public static <T> void requestWithFile(int where, Object o, String[] filePaths, String fileKey, T module, OnResultCallback<T> cb) {
       requestCustomWithFile(where, o, module, filePaths, fileKey, cb, false);
    }

    /**
     * Shared path for request and requestFull: RequestConfig supplies the HTTP method, URI and
     * JSON body for the where id and the object.
     */
    private static <T> void requestCustom(int where, Object o, final T t, final OnResultCallback<T> cb, final boolean isFull) {
        AppContext.getInstance().getApplication();
        final RequestParamVolleyBean mConfig = RequestConfig.takeConfigForVolley(where, o);
            LogUtils.d(TAG, mConfig.toString());
            JSONObject jsonObject = mConfig.getJsonRequest();
            add(new JsonObjectRequest(mConfig.getMethod(),
                    mConfig.getUri(), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Any exception from the handler, such as a reply without "code", is turned
                    // into onError(RES_CUSTOM_UNKNOW, MSG_NET_UNKNOW); with a null cb the failure
                    // ends with only a log line.
                    try {

                        CloudAPI.doWhenReceivedRes(t, cb, response, isFull);

                    } catch (Exception e) {
                        LogUtils.e(TAG, "proc res err#" + Log.getStackTraceString(e));
                        if (cb != null) {
                            cb.onError(CloudConstants.RES_CUSTOM_UNKNOW, new Exception(CloudConstants.MSG_NET_UNKNOW));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CloudAPI.doWhenError(error, cb);
                }
            }), "glucose");
        }
    /**
     * The multipart body comes from o itself: a JSONObject is used as is, another object goes
     * through JsonUtils.toJsonObject, and null becomes {}. From mConfig only the URI is used.
     */
    private static <T> void requestCustomWithFile(int where, Object o, final T t, String[] filePaths, String fileKey, final OnResultCallback<T> cb, final boolean isFull) {
        AppContext.getInstance().getApplication();
        final RequestParamVolleyBean mConfig = RequestConfig.takeConfigForVolley(where, o);
        JSONObject jsonObject = new JSONObject();
        if (o instanceof JSONObject) {
            jsonObject = (JSONObject) o;
        } else if (o != null) {
            jsonObject = JsonUtils.toJsonObject(o);
        }
            LogUtils.d(TAG, mConfig.toString());
            Map<String, String> params = new HashMap<String, String>();
            params.put("data", jsonObject.toString());
            // MultipartRequest takes the error listener before the success listener, the reverse
            // of JsonObjectRequest's order.
            add(new MultipartRequest(mConfig.getUri(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CloudAPI.doWhenError(error, cb);
                        }
                    }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The reply arrives as text; text that is not JSON throws here and is
                        // reported as RES_CUSTOM_UNKNOW.
                        JSONObject jsonObject = new JSONObject(response);
                        CloudAPI.doWhenReceivedRes(t, cb, jsonObject, isFull);

                    } catch (Exception e) {
                        LogUtils.e(TAG, "proc res err#" + Log.getStackTraceString(e));
                        if (cb != null) {
                            cb.onError(CloudConstants.RES_CUSTOM_UNKNOW, new Exception(CloudConstants.MSG_NET_UNKNOW));
                        }
                    }
                }
            }, fileKey, filePaths, params),"glucose");
        }
    /**
     * Tags the request and turns off Volley's response cache, so every call reaches the network.
     */
    public static void add(Request<?> request,Object tag) {
        RequestQueue requestQueue = CloudAPI.getHttpRequestQueue();
        request.setTag(tag);
        request.setShouldCache(false);
        requestQueue.add(request);
    }
    /**
     * Built from the application context on first use, so the queue does not hold on to any
     * Activity.
     */
    public static RequestQueue getHttpRequestQueue() {
            if (mHttpRequestQueue == null) {
                mHttpRequestQueue = Volley.newRequestQueue(AppContext.getInstance().getAppContext());
            }
            return mHttpRequestQueue;
        }
    /**
     * NetworkError and TimeoutError, and likewise ServerError and AuthFailureError, all map to
     * RES_CUSTOM_NET_ERR with the common_err_net text; any other VolleyError, such as a
     * ParseError, maps to RES_CUSTOM_UNKNOW. A null callback returns before logging.
     */
    private static <T> void doWhenError(VolleyError error, OnResultCallback<T> callback) {
        if (callback == null) {
            return;
        }
        LogUtils.d(TAG, "volley error: " + error.getMessage());
        if (error instanceof NetworkError || error instanceof TimeoutError) {
            callback.onError(CloudConstants.RES_CUSTOM_NET_ERR,
                    new Exception(AppContext.getInstance().getAppContext().getString(R.string.common_err_net)));
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            callback.onError(CloudConstants.RES_CUSTOM_NET_ERR,
                    new Exception(AppContext.getInstance().getAppContext().getString(R.string.common_err_net)));
        } else {
            callback.onError(CloudConstants.RES_CUSTOM_UNKNOW,
                    new Exception(AppContext.getInstance().getAppContext().getString(R.string.common_err_unknow)));
        }
    }

    /**
     * User fields and stored user info are cleared before the relaunch, so the new launch starts
     * with no user. NEW_TASK is needed to start from a non-Activity context, and CLEAR_TASK
     * finishes the existing activities.
     */
    private static void restart() {
        OcuHealthApplication.getInstance().userName = "";
        OcuHealthApplication.getInstance().id = "";
        OcuHealthApplication.getInstance().loginInf = null;
        /*清除当前用户信息*/
        SharePreferenceManager.getInstance().cleanUserInf(OcuHealthApplication.getContext());
        Intent i = OcuHealthApplication.getContext().getPackageManager().getLaunchIntentForPackage(OcuHealthApplication.getContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        OcuHealthApplication.getContext().startActivity(i);
    }
}
