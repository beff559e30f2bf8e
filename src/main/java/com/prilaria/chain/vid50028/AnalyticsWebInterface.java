/*
 * Lets page script report analytics: each JavaScript call is forwarded to one FirebaseAnalytics
 * instance taken from the given context. Event parameters arrive as a JSON object string and are
 * turned into a Bundle first.
 */
package com.prilaria.chain.vid50028;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import common.app.library.Validation;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's analytics bridge (window.AnalyticsWebInterface).
 */
public class AnalyticsWebInterface {

    /**
     * Obtained once when the bridge is built, and used by both bridge methods.
     */
    private FirebaseAnalytics mAnalytics;

    public AnalyticsWebInterface(Context context) {
        mAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        // Text that cannot be parsed still logs the event, just with an empty bundle.
        mAnalytics.logEvent(name, bundleFromJson(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        mAnalytics.setUserProperty(name, value);
    }

    /**
     * Whole numbers become longs, other numbers doubles, anything else its text; text that is not
     * a JSON object gives an empty bundle.
     */
    private Bundle bundleFromJson(String json) {
        Bundle bundle = new Bundle();
        if (Validation.isEmpty(json)) {
            return bundle;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                // Example: {"item":"tea","count":2,"price":1.5} gives count as long 2, price as
                // double 1.5 and item as the string tea. Booleans, nested objects and arrays are
                // stored as their toString text.
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else {
                    bundle.putString(key, value.toString());
                }
            }
        } catch (JSONException e) {
            // A parse error is only printed, and the caller still gets a bundle.
            e.printStackTrace();
        }
        return bundle;
    }

}
