// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging needs a Firebase
// project and Google's servers): the message the host hands in, with its sender, its data map and
// an optional notification body.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(String from, Map<String, String> data, String body) {
        mFrom = from;
        mData = Collections.unmodifiableMap(new HashMap<>(data));
        mNotification = body == null ? null : new Notification(body);
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
