/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * parses the payload's "data" entry as JSON into a NotificationModel, and only a successfully
 * parsed model reaches sendNotification. sendNotification asks createIntent for the target screen,
 * marks the intent as coming from a notification, wraps it in a PendingIntent and posts it.
 * createIntent chooses a product screen, a product list, an external URI or the main screen from
 * the model's link type and link.
 */
package com.obvitor.storeapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.activities.MainActivity;
import com.obvitor.storeapp.activities.ProductActivity;
import com.obvitor.storeapp.activities.ProductListActivity;
import com.obvitor.storeapp.model.NotificationModel;
import com.obvitor.storeapp.utilities.Constants;

import java.util.Map;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * TAG doubles as the notification channel id on API 26 and up. Renaming it creates a new
     * channel, and the channel already created under the old id stays registered.
     */
    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> jsonBundle = remoteMessage.getData();
        Log.d(Constants.LOG_TAG, "onMessageReceived:  from: "+from);
        NotificationModel notificationModel = null;
        try {
            // Any exception here is swallowed and leaves notificationModel null, so a malformed
            // payload is dropped without a notification or a log line.
            notificationModel = JSON.parseObject(String.valueOf(jsonBundle.get("data")), NotificationModel.class);
        } catch (Exception e) {
        }

        if (notificationModel != null) {

            Log.d(Constants.LOG_TAG, "onMessageReceived: data: " + jsonBundle.get("data") + " from: " + from);
            sendNotification(notificationModel);
        }
    }

    /**
     * Create and show a notification for the received message.
     *
     * @param notificationModel parsed message payload.
     */
    private void sendNotification(NotificationModel notificationModel) {

        Intent notifyIntent = createIntent(notificationModel);
        // These extras let the opened activity tell that it was launched from a notification and
        // which link type led there.
        notifyIntent.putExtra(Constants.IS_FROM_NOTIFICATION, true).putExtra(Constants.NOTIFICATION_TYPE, notificationModel.getLinkType());

        // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0, so a tap
        // always carries this message's extras. FLAG_IMMUTABLE satisfies the mutability flag that
        // newer Android versions require.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification is posted only through a channel, which also carries its sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not change its sound or importance, so
            // the sound set below applies only when the channel is first created.
            NotificationChannel channel = new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The ternary picks the channel-aware builder constructor on API 26 and up, since
            // notifications there must name a channel.
            notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, TAG) : new Notification.Builder(this))
                    .setContentTitle(notificationModel.getTitle())
                    .setContentText(notificationModel.getText())
                    .setSmallIcon(R.drawable.notification_logo)
                    .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification))
                    .setContentIntent(pIntent)
                    .setAutoCancel(true).build();
            //on Android 4.1 and up
        } else {
            // Below API 16, Notification.Builder has no build(), so getNotification produces the
            // same notification.
            notification = new Notification.Builder(this)
                    .setContentTitle(notificationModel.getTitle())
                    .setContentText(notificationModel.getText())
                    .setSmallIcon(R.drawable.notification_logo)
                    .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification))
                    .setContentIntent(pIntent)
                    .setAutoCancel(true).getNotification();
        }

        // The fixed id 0 means each new notification replaces the one shown before instead of
        // stacking.
        notificationManager.notify(0, notification);
    }

    /**
     * A null link, or one shorter than 5 characters such as "abc", opens MainActivity. Otherwise,
     * link type 0 opens a product, types 1, 3 and 4 open a product list, type 2 hands the link to
     * any app that can view it, and any other type opens MainActivity.
     */
    private Intent createIntent(NotificationModel model) {
        Intent intent = null;
        if (model.getCompiledLink() == null || model.getCompiledLink().length() < 5) {
            return new Intent(this, MainActivity.class);
        }
        switch (model.getLinkType()) {
            case 0:
                // Id 0 and empty title and header are placeholders; the screen receives the actual
                // target only through the link extra.
                intent = openProductActivity(0, "", "", model.getCompiledLink());
                break;
            case 1:
                intent = openProductListActivity(0, "", 0, model.getCompiledLink());
                break;
            case 2:
                // ACTION_VIEW lets the system route the parsed URI to whichever installed app
                // handles it, such as a browser.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(model.getCompiledLink()));
                break;
            case 3:
                intent = openProductListActivity(0, "", 0, model.getCompiledLink());
                break;
            case 4:
                intent = openProductListActivity(0, "", 0, model.getCompiledLink());
                break;
            default:
                intent = new Intent(this, MainActivity.class);
                break;
        }
        return intent;
    }

    /**
     * Only fills extras; both helpers put the link under Constants.LINK, so the target screens
     * read it from the same key.
     */
    private Intent openProductActivity(int productId, String productTitle, String headerImage, String productLink) {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra(Constants.PRODUCT_ID, productId);
        intent.putExtra(Constants.TITLE, productTitle);
        intent.putExtra(Constants.HEADER_IMAGE, headerImage);
        intent.putExtra(Constants.LINK, productLink);
        return intent;
    }

    private Intent openProductListActivity(int listType, String listTitle, int maxNumber, String productLink) {
        Intent intent = new Intent(this, ProductListActivity.class);
        intent.putExtra(Constants.LIST_TYPE, listType);
        intent.putExtra(Constants.TITLE, listTitle);
        intent.putExtra(Constants.MAX_NUMBER, maxNumber);
        intent.putExtra(Constants.LINK, productLink);
        return intent;
    }
}
