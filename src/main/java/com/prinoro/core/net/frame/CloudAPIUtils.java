/*
 * Builds request URLs by appending an optional port, a path and a query string to API_HOST;
 * getRequestUrl adds uid and token from UserManager when both are set.
 */
package com.prinoro.core.net.frame;

import android.text.TextUtils;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.bussiness.user.UserManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CloudAPIUtils {
    private final static String TAG = "CloudAPI";


    /**
     * Same as the three-argument form with bAddAdvertiser set to false.
     */
    public static String getRequestUrl(String operator, String params) {
        return getRequestUrl(operator, params, false);
    }

    /**
     * 添加用户信息，例如：uid、token
     *
     * @param operator
     * @param params
     * @param bAddAdvertiser
     * @return string
     */
    public static String getRequestUrl(String operator, String params, boolean bAddAdvertiser) {
        Map<String, String> map = new HashMap<>();
        // uid and token go in only as a pair; when either is empty the map stays empty, and the
        // URL still ends in "?" because createURIParams emits "?" for any non-null map.
        if (!TextUtils.isEmpty(UserManager.getInstance().token) && !TextUtils.isEmpty(UserManager.getInstance().uid)) {
            map.put("uid", UserManager.getInstance().uid);
            map.put("token", UserManager.getInstance().token);
        }
        String url = CloudAPIUtils.createURI(CloudConstants.API_HOST, -1, operator, map);
        // The logged URL is built with a null map, so uid and token never appear in the log.
        LogUtils.d(TAG, "Requst Url:" + CloudAPIUtils.createURI(CloudConstants.API_HOST, -1, operator, null));
        return url;
    }


    public static String createURI(final String protocolAndHost, final int port, final String path,
                                   Map<String, String> params) {
        final StringBuilder retv = new StringBuilder(protocolAndHost);
        // A port of -1 means no port segment is added.
        if (port != -1) {
            retv.append(":" + port);
        }
        if (!TextUtils.isEmpty(path)) {
            retv.append(path);
        }
        final String b = createURIParams(params);
        if (!TextUtils.isEmpty(b)) {
            retv.append(b);
        }
        return retv.toString();
    }

    /**
     * {uid=7, token=ab} gives "?uid=7&token=ab" in HashMap order, with no trailing "&"; a null map
     * gives "", and an empty map gives "?".
     */
    public static String createURIParams(Map<String, String> params) {

        final StringBuilder b = new StringBuilder();
        if (params != null) {
            b.append("?");
            Set<Map.Entry<String, String>> set = params.entrySet();
            int index = 0;
            for (Map.Entry<String, String> entry : set) {
                String key = "";
                if (entry != null) {
                    key = entry.getKey();
                    b.append(key);
                    b.append("=");
                    b.append(entry.getValue());
                    if (index != set.size() - 1) {
                        b.append("&");
                    }
                }
                index++;
            }
        }
        return b.toString();
    }

}
