/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived logs each
 * message and passes any data payload to sendNotification. That method reads the title, body,
 * target URL, image URL, channel and id from the payload and builds a PendingIntent that opens
 * SplashActivity. It optionally attaches a downloaded picture and posts the notification under the
 * given id. A message with only a notification payload is logged, and this code shows nothing for
 * it.
 */
package com.prilaria.chain.vid50028.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prilaria.chain.vid50028.R;
import com.prilaria.chain.vid50028.SplashActivity;

import common.app.library.Version;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data Map
     */
    private void sendNotification(Map<String, String> data)
    {

        String channel_id = data.get("channel_id");
        String channel_title = data.get("channel_title");
        String messageTitle = data.get("title");
        String messageBody = data.get("body");
        String destination_url = data.get("url");
        String image_url = data.get("image_url");
        String id = data.get("id");

        // Missing keys fall back to channel "1" titled "Default" and to notification id "0".
        if (channel_id == null) {
            channel_id = "1";
        }
        if (channel_title == null) {
            channel_title = "Default";
        }
        if (id == null) {
            id = "0";
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel mChannel = new NotificationChannel(channel_id, channel_title,
                NotificationManager.IMPORTANCE_DEFAULT);

        // Configure the notification channel.
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        // Creating a channel that already exists does not reset the user's settings for it, so
        // this can run on every message.
        notificationManager.createNotificationChannel(mChannel);

        PendingIntent contentIntent;
        if (destination_url != null) {
            // URLを処理する。/#/に ? を入れて URL Patternを合わせる。
            // あとでSplashActivity が 受け取る
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("URL", destination_url.replace("/#/", "/?app_version=" + Version.getVersionName(this) + "&page="));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The id doubles as the request code. Notifications with different ids keep separate
            // intents, while a repeated id updates the extras of the existing intent through
            // FLAG_UPDATE_CURRENT.
            contentIntent = PendingIntent.getActivity(this, Integer.valueOf(id), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        else {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent = PendingIntent.getActivity(this, Integer.valueOf(id), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channel_id)
                        .setSmallIcon(R.mipmap.ic_stat_notifications)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setTicker(messageTitle)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setContentIntent(contentIntent);

        if (image_url != null) {
            // The picture is fetched synchronously while the message is handled. Any failure
            // leaves the text-only notification in place.
            try {
                URL url = new URL(image_url);
                InputStream in = url.openStream();
                Bitmap mIcon = BitmapFactory.decodeStream(in);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(mIcon)
                        .setBigContentTitle(messageTitle)
                        .setSummaryText(messageBody)
                );
                in.close();
            } catch (Exception e) {
                // 画像の読み込みに失敗するとPlainテキストのまま表示される
            }
        }

        // Posting with an id already in use replaces that notification instead of adding another.
        notificationManager.notify(Integer.valueOf(id) /* ID of notification */, notificationBuilder.build());
    }
}
