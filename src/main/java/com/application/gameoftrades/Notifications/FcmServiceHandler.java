/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a Pojo_Notification,
 * which is always stored locally; messages whose type is "push" are also posted to the status bar
 * first. The data payload supplies the id, title, message, icons, type, sub type and seen flag,
 * while the timestamp comes from the message's sent time. getData must run before
 * showNotification, because getData is where notificationManagerCompat is set. With a large icon
 * URL, the notification is posted only after Volley returns the bitmap; without one, it is posted
 * at once.
 */
package com.application.gameoftrades.Notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.LoginAndRegistration.LoginActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FcmServiceHandler extends FirebaseMessagingService {

    public static String TAG = FcmServiceHandler.class.getSimpleName();
    public static final String NOTIFICATION_TYPE_APP = "app";
    public static final String NOTIFICATION_TYPE_PUSH = "push";
    public static final String NOTIFICATION_SUB_TYPE_SPONSORED = "sponsored";


    /**
     * Holds only the data map of the latest message; getData replaces it on every call.
     */
    private Map<String, String> messageBody = new HashMap<>();
    private NotificationRepository repository;
    /**
     * Stays null until the first message arrives, because getData sets it and showNotification
     * uses it.
     */
    private NotificationManagerCompat notificationManagerCompat;

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        new SharedPreferenceHandler(getApplicationContext()).setFcmToken(s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        Pojo_Notification pojo_notification = getData(remoteMessage);

        // Only "push" messages reach the status bar; "app" or any other type is stored but not
        // shown. The payload must carry a type, since equals is called on it.
        if (pojo_notification.getType().equals(NOTIFICATION_TYPE_PUSH)) {
            showNotification(pojo_notification);
        }

        // Runs for every message, after showNotification has posted the notification or queued its
        // image request.
        storeNotification(pojo_notification);
    }

    private void storeNotification(Pojo_Notification notification) {
        repository = new NotificationRepository(getApplication());
        repository.insert(notification);
    }

    private void showNotification(Pojo_Notification notification) {
        int id = notification.getId();
        String title = notification.getTitle();
        String msg = notification.getMessage();
        String largeIcon = notification.getLargeIcon();
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Logged-in users open the home screen, everyone else the login screen
        Intent notificationIntent = null;

        // A missing userid entry in the saved user map counts as logged out.
        if (new SharedPreferenceHandler(getApplicationContext()).getUser().get("userid") == null)
            notificationIntent = new Intent(getApplicationContext(), LoginActivity.class);
        else
            notificationIntent = new Intent(getApplicationContext(), MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // On API 26+ nothing is shown on a channel that was never created; this is a no-op below.
        notificationManagerCompat.createNotificationChannel(new NotificationChannelCompat.Builder("general", NotificationManagerCompat.IMPORTANCE_HIGH).setName("General").build());
        // The channel id here must match the "general" channel created just above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "general");
        builder.setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(title)
                .setContentText(msg)
                .setColor(getResources().getColor(R.color.colorBlue))
                .setSound(sound)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        if (largeIcon == null) {
            notificationManagerCompat.notify(id, builder.build());
        } else {
            // A width and height of 0 leave the downloaded bitmap unscaled.
            ImageRequest imageRequest = new ImageRequest(largeIcon,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {

                            // For "sponsored" messages the bitmap is also the expanded big
                            // picture, and bigLargeIcon(null) hides the thumbnail while the
                            // notification is expanded.
                            String subType = notification.getSubType();
                            builder.setLargeIcon(response);

                            if (NOTIFICATION_SUB_TYPE_SPONSORED.equals(subType))
                                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(response).bigLargeIcon(null));

                            // Uses the same id as the immediate path, so a later message with this
                            // id replaces the notification in the status bar.
                            notificationManagerCompat.notify(id, builder.build());
                        }
                    },
                    0,
                    0,
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

            // The listener runs later, after showNotification and storeNotification have already
            // returned.
            VolleySingelton.getInstance(getApplicationContext()).addToRequestQueue(imageRequest);
        }
    }


    private Pojo_Notification getData(RemoteMessage remoteMessage) {
        messageBody = remoteMessage.getData();

        // The id arrives as text; if it is missing or not a number, parseInt throws, and the
        // message is neither shown nor stored.
        int id = Integer.parseInt(messageBody.get("id"));
        String title = messageBody.get("title");
        String message = messageBody.get("message");
        String smallIcon = messageBody.get("smallIcon");
        String largeIcon = messageBody.get("largeIcon");
        String type = messageBody.get("type");
        String subtype = messageBody.get("subType");
        // The stored timestamp is the message's sent time in milliseconds, not a payload field.
        long timeStamp = remoteMessage.getSentTime();
        // parseBoolean returns true only for "true" in any case, so a missing key counts as
        // unseen.
        Boolean isSeen = Boolean.parseBoolean(messageBody.get("isSeen"));
        notificationManagerCompat = NotificationManagerCompat.from(this);

        return new Pojo_Notification(id, title, message, smallIcon, largeIcon, type, subtype, timeStamp, isSeen);
    }

}
