/*
 * Calls CloudAPI.request directly and checks what reaches OnResultCallback. Code 200 gives a
 * parsed bean or a bare success, other codes give the server's code and message, and an HTTP
 * failure or an unparsable body gives the client's own codes. A shared AtomicReference carries the
 * callback's result to the test, and await waits until it is set.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinoro.core.net.beans.PLogin;
import com.prinoro.core.net.frame.CloudAPI;
import com.prinoro.core.net.frame.CloudConstants;
import com.prinoro.core.net.frame.OnResultCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import standin.CloudServer;
import standin.StandIns;

/** The request layer's rules: the reply envelope's codes, transport and parse failures. */
public class CloudApiTest extends AppTest {
    private final AtomicReference<Object> result = new AtomicReference<>();

    private <T> OnResultCallback<T> capture() {
        return new OnResultCallback<T>() {
            @Override
            public void onSuccess(T obj) {
                // A null success is stored as the string "null", so await can tell it apart from
                // no callback yet.
                result.set(obj == null ? "null" : obj);
            }

            @Override
            public void onError(int code, Exception e) {
                // Errors are flattened to "code:message", with an empty message when no exception
                // comes, for example "100:密码错误".
                result.set(code + ":" + (e == null ? "" : e.getMessage()));
            }
        };
    }

    private Object await() {
        phone.waitFor("the reply", 10000, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void code200ParsesDataAndOtherCodesCarryTheServersMessage() throws Exception {
        cloud.addUser("13900000001", "pw1234", "甲");
        CloudAPI.request(11, new JSONObject().put("phone", "13900000001").put("password", "pw1234"), new PLogin(), capture());
        PLogin login = (PLogin) await();
        assertEquals("甲", login.username);
        assertTrue(login.token.length() > 0);

        // The holder is cleared before each further request; otherwise await would return the
        // previous result at once.
        result.set(null);
        CloudAPI.request(11, new JSONObject().put("phone", "13900000001").put("password", "nope99"), new PLogin(), capture());
        assertEquals("100:密码错误", await());

        result.set(null);
        CloudAPI.request(13, new JSONObject().put("phone", "13900000002").put("type", "1"), new String(), capture());
        // Request 13 succeeds with no data, so onSuccess gets null and the holder reads "null".
        assertEquals("null", await()); // success without data
    }

    @Test
    public void transportAndParseFailuresGetTheClientCodes() throws Exception {
        CloudServer server = StandIns.start();
        try {
            // A handler returning null makes the server answer 404 on that path; the client must
            // report RES_CUSTOM_NET_ERR with MSG_NET_ERR.
            server.raw("/login/newsList", path -> null); // HTTP 404
            CloudAPI.request(40, new JSONObject().put("pageIndex", 1), new Object(), capture());
            assertEquals(CloudConstants.RES_CUSTOM_NET_ERR + ":" + CloudConstants.MSG_NET_ERR, await());

            result.set(null);
            server.raw("/login/newsList", path -> new CloudServer.Raw("text/plain", "busy".getBytes(StandardCharsets.UTF_8)));
            CloudAPI.request(40, new JSONObject().put("pageIndex", 1), new Object(), capture());
            // Only the code before the colon is compared; the parse failure's message is left
            // unchecked.
            assertEquals(String.valueOf(CloudConstants.RES_CUSTOM_UNKNOW), ((String) await()).split(":")[0]);
        } finally {
            // unraw runs in finally, so the path's usual handler comes back even when an assertion
            // fails.
            server.unraw("/login/newsList");
        }
    }
}
