package com.prilaria.chain.vid50028.library;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * ユーティリティクラス
 */
public class Util {

    /**
     * Sends the request on a queue of its own, whose threads stop once the request is done.
     */
    public static void addToOwnQueue(Context context, Request<?> request) {
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(r -> queue.stop());
        queue.add(request);
    }
}
