// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging needs a Firebase
// project's configuration and Google's servers, which this build has not). getToken() answers
// this install's registration token: a random one made on first use and kept in the app's
// SharedPreferences file "com.google.firebase.messaging", so it stays the same across starts.
// getInstance() takes no Context: the real library gets the Application from FirebaseApp, which a
// ContentProvider merged into the app's manifest sets up at process start. This build merges no
// library manifests (and Robolectric installs no providers), so the stand-in asks the framework
// for the process's Application with ActivityThread.currentApplication() (a hidden framework
// method, compiled here against android-all, the build's Android API).
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_AUTO_INIT = "auto_init";
    private static FirebaseMessaging sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private FirebaseMessaging(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseMessaging getInstance() {
        Context application = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new FirebaseMessaging(application);
        }
        return sInstance;
    }

    public void setAutoInitEnabled(boolean enable) {
        mPreferences.edit().putBoolean(KEY_AUTO_INIT, enable).apply();
    }

    public synchronized Task<String> getToken() {
        String token = mPreferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPreferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return Tasks.forResult(token);
    }
}
