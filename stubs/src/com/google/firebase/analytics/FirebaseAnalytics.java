// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics needs a Firebase
// project and Google's servers): records each event and user property in the log (tag "FA").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Logging event: name=" + name + ", params=" + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "Setting user property: " + name + "=" + value);
    }
}
