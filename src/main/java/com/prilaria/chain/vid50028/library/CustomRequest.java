/*
 * Volley request that sends the given headers and form parameters and hands the response's JSON
 * object body to a listener. The second constructor stamps a "_" parameter, and getHeaders and
 * getParams pass the stored maps to Volley. parseNetworkResponse decodes the body into a
 * JSONObject, and deliverResponse forwards it on the main thread.
 */
package com.prilaria.chain.vid50028.library;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {

    private Map<String, String> mHeaders;
    private Map<String, String> mParams;
    private Response.Listener<JSONObject> mListener;

    /**
     * This form keeps no headers or params: getHeaders returns Volley's empty map, getParams null.
     */
    public CustomRequest(Context context, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.mListener = listener;
    }

    /**
     * params must not be null, as an entry is put into it here; headers may be null, in which case
     * Volley's default headers are used.
     */
    public CustomRequest(Context context, int method, String url, Map<String, String> headers, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        long time = System.currentTimeMillis() / 1000L;
        // Cache-buster parameter added to the caller's map, which is therefore changed: a random
        // number, the time and a second random number, e.g. "12345" + "1700000000" + "67890".
        params.put("_", String.format("%1$d%2$d%3$d", new Random().nextInt(99999999), time, new Random().nextInt(99999999)));
        this.mListener = listener;
        this.mHeaders = headers;
        this.mParams = params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return this.mHeaders != null ? this.mHeaders : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley turns this map into the URL-encoded body for POST and PUT requests.
        return this.mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset from Content-Type, or Volley's ISO-8859-1
            // default when none is given; the cache entry comes from the response headers.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A body that is not a JSON object becomes a ParseError, delivered to the error
            // listener.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With a null listener the response is dropped.
        if (this.mListener != null) this.mListener.onResponse(response);
    }
}
