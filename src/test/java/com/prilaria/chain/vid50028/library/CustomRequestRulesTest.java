/*
 * Checks CustomRequest's request side and response side. On the request side, the given headers
 * are kept and a "_" cache-busting parameter is added to the caller's params map and the form
 * body. The buster's digits are a random number, the current time in seconds, and another random
 * number. On the response side, a JSON body is decoded with the charset from Content-Type, and
 * non-JSON data gives a ParseError.
 */
package com.prilaria.chain.vid50028.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomRequestRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a POST to a fixed local URL with one Authorization header and no listeners.
     */
    private CustomRequest post(Map<String, String> params) {
        return new CustomRequest(context, Request.Method.POST, "http://127.0.0.1:18080/api",
                Collections.singletonMap("Authorization", "Bearer t"), params, null, null);
    }

    @Test
    public void headersAndParamsWithCacheBuster() throws Exception {
        // The seconds are read before and after construction, so the time part of the buster must
        // equal one of the two, even if the clock ticks over a second boundary in between.
        long before = System.currentTimeMillis() / 1000L;
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "a b");
        CustomRequest request = post(params);
        long after = System.currentTimeMillis() / 1000L;

        assertEquals("Bearer t", request.getHeaders().get("Authorization"));
        String buster = request.getParams().get("_");
        // a random number, the time in seconds, a random number
        assertTrue(buster, buster.matches("\\d{1,8}(" + before + "|" + after + ")\\d{1,8}"));
        // The buster is written into the map the caller passed in, not only into the request's own
        // copy.
        assertEquals(buster, params.get("_"));
        String body = new String(request.getBody(), "UTF-8");
        // The form body is URL-encoded, so "a b" is sent as a+b, next to the buster.
        assertTrue(body, body.contains("name=a+b") && body.contains("_=" + buster));
        // A second request gets a different buster, which the random parts on either side of the
        // time make likely even within the same second.
        assertNotEquals(buster, post(new HashMap<String, String>()).getParams().get("_"));
        // the short form has no headers of its own: the network merges an empty map
        assertTrue(new CustomRequest(context, "http://127.0.0.1:18080/api", null, null).getHeaders().isEmpty());
    }

    @Test
    public void parsesJsonWithHeaderCharsetOrFailsWithParseError() throws Exception {
        CustomRequest request = post(new HashMap<String, String>());
        // The é is sent as UTF-8 bytes, and the charset in Content-Type makes it decode back to
        // the same character.
        Response<JSONObject> ok = request.parseNetworkResponse(new NetworkResponse(200,
                "{\"name\":\"\u00e9\"}".getBytes("UTF-8"),
                Collections.singletonMap("Content-Type", "application/json; charset=UTF-8"), false));
        assertTrue(ok.isSuccess());
        assertEquals("\u00e9", ok.result.getString("name"));

        // This response carries no Content-Type header and the body is not JSON, so parsing fails
        // with a ParseError instead of throwing.
        Response<JSONObject> bad = request.parseNetworkResponse(new NetworkResponse("<html>".getBytes()));
        assertFalse(bad.isSuccess());
        assertTrue(bad.error instanceof ParseError);
    }
}
