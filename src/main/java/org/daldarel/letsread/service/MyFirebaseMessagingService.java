/*
 * Receives Firebase Cloud Messaging messages and turns each one into a device notification. The
 * title, body and image URL from a notification payload are merged into the data map. That map
 * then decides the tap intent, which is MainActivity or a VIEW intent for a possibly rewritten
 * deeplink, and the displayed time. The work is handed to NotificationUtils, as a plain text
 * notification or one that uses the image. A refreshed token is only logged.
 */
package org.daldarel.letsread.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.daldarel.letsread.R;
import org.daldarel.letsread.activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private NotificationUtils notificationUtils;

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // The notification fields are written into this map under the keys title, message and
        // image, so they override data entries with the same names.
        Map<String, String> payload = remoteMessage.getData();
        Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

        if(notification != null) {

             if(notification.getTitle() != null) {
                 payload.put("title", notification.getTitle());
             }

             if (notification.getBody() != null ) {
                 payload.put("message", notification.getBody());
             }

             if (notification.getImageUrl() != null) {
                 payload.put("image", notification.getImageUrl().toString());
             }

        }
        buildAndShowNotification(payload);
    }

    @Override
    public void onNewToken(String token) {
        Log.d("RefreshToken", token);
        sendRegistrationToServer(token);
    }

        /**
         * Date and time come from data keys named after their patterns. They are joined with no
         * separator, giving the "yyyy/MM/ddHH:mm:ss" form that parseDateToMillis expects. If only
         * one of them is present, the partial string fails to parse and the shown time falls back
         * to now.
         */
        private void buildAndShowNotification(Map<String, String> notification) {
        String title = notification.get("title"),
                message = notification.get("message"),
                imageUrl = notification.get("image"),
                date = notification.get("yyyy/MM/dd"),
                time = notification.get("HH:mm:ss"),
                deeplink;
        Intent intent;
        deeplink = notification.get("deeplink");

        // A missing or empty deeplink opens MainActivity.
        if (TextUtils.isEmpty(deeplink)) {
            intent = new Intent(this, MainActivity.class);
        } else {

            Uri data = Uri.parse(deeplink);
            Uri updated_deep_link = data;
            // A link on the configured host is rewritten to the app scheme with authority "app" so
            // the app handles it; a link with no host is opened as it is.
            if (getString(R.string.host).equals(data.getHost())) {

                Uri.Builder builder =
                        data.buildUpon()
                                .scheme(getString(R.string.appScheme))
                                .authority("app");

                updated_deep_link = builder.build();
            }
            // Any app that handles the URI can answer this intent, including this app for the
            // rewritten app-scheme form.
            intent = new Intent(Intent.ACTION_VIEW, updated_deep_link);
        }
        StringBuilder dateTime = new StringBuilder();
        if (date != null)
            dateTime.append(date);
        if (time != null)
            dateTime.append(time);
        // A missing or empty image URL takes the text-only path.
        if (TextUtils.isEmpty(imageUrl))
            showNotification(getApplicationContext(), title, message, dateTime.toString(), intent);
        else
            showNotificationWithImage(getApplicationContext(), title, message, dateTime.toString(), intent, imageUrl);
    }

    private void showNotification(Context context, String title, String message,String dateTime, Intent intent){
            // A new NotificationUtils is made for each message with the application context; the
            // field keeps only the latest one.
            notificationUtils = new NotificationUtils(context);
            // The intent is started from outside an activity, so it needs NEW_TASK. CLEAR_TASK
            // also clears the task the target activity would join. The flags are set before
            // NotificationUtils wraps the intent in a PendingIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationUtils.showNotification(title, message,dateTime, intent);

    }

    private void showNotificationWithImage(Context context, String title, String message,String dateTime, Intent intent,String imageUrl){
                notificationUtils = new NotificationUtils(context);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationUtils.showNotificationWithImage(title, message,dateTime, intent, imageUrl);

    }
    
}
