/*
 * Feeds data messages to MyFirebaseMessagingService and reads back the notification it posts
 * through the shadowed NotificationManager. One test checks the default channel, the title, the
 * text and a big picture fetched from the stub host. It also checks the tap intent, which targets
 * SplashActivity with a rewritten URL. The other test reuses one notification id to check that a
 * later message replaces the earlier one on a channel named in the data, and that a message
 * without url opens the splash screen with no URL extra.
 */
package com.prilaria.chain.vid50028.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.prilaria.chain.vid50028.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubhost.Host;
import stubhost.ServiceApi;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private MyFirebaseMessagingService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        // The stub host is started before each test so the image_url returned by ServiceApi.url
        // can be fetched.
        Host.start();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Delivers the data as a message from a fixed sender and returns the notification posted under
     * the given id, failing if there is none.
     */
    private Notification receive(Map<String, String> data, int id) {
        service.onMessageReceived(new RemoteMessage("sender-1", data, null));
        Notification notification = shadowOf(manager).getNotification(id);
        assertNotNull(notification);
        return notification;
    }

    @Test
    public void dataMessageShowsNotificationThatOpensSplashWithRewrittenUrl() {
        Map<String, String> data = new HashMap<>();
        data.put("url", "https://example.com/#/coupon/5");
        data.put("title", "Sale");
        data.put("body", "Today only");
        data.put("image_url", ServiceApi.url("/splash.png"));

        // Without an "id" entry, the notification is expected under id 0.
        Notification notification = receive(data, 0);

        // With no channel_id, the notification goes to channel "1", which is named "Default".
        assertEquals("1", notification.getChannelId());
        assertEquals("Default", manager.getNotificationChannel("1").getName().toString());
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // The hash route "#/coupon/5" becomes the query page=coupon/5, after app_version=1.0.0,
        // and the fragment is dropped.
        assertEquals("https://example.com/?app_version=1.0.0&page=coupon/5", intent.getStringExtra("URL"));
    }

    @Test
    public void messageWithoutUrlOnItsOwnChannelOpensSplashWithoutUrl() {
        Map<String, String> data = new HashMap<>();
        data.put("url", "https://shop.example/#/sale/44");
        data.put("id", "7");
        // The first message posts id 7. The second uses the same id, so it replaces the first, and
        // the assertions read the later one.
        receive(data, 7);
        data.remove("url");
        data.put("title", "News");
        // channel_id and channel_title create a "news" channel named "News" and post the
        // notification there.
        data.put("channel_id", "news");
        data.put("channel_title", "News");

        Notification notification = receive(data, 7);

        assertEquals("news", notification.getChannelId());
        assertEquals("News", manager.getNotificationChannel("news").getName().toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("URL"));
    }
}
