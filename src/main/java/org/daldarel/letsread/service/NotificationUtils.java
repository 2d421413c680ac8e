/*
 * Builds and posts notifications for the given context. On Android O and later the channel is
 * created first. The tap intent is wrapped in a PendingIntent, and the notification is shown as
 * inbox-style text or as a big picture when the image URL is valid and downloads. The time shown
 * comes from parsing the joined date and time string, and each post uses the current millisecond
 * count as its id, so a new notification adds to those already showing instead of replacing them.
 */
package org.daldarel.letsread.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.daldarel.letsread.R;

public class NotificationUtils {


    private Context context;

    public NotificationUtils(Context mContext) {
        this.context = mContext;

    }



    /**
     * Turns a "yyyy/MM/ddHH:mm:ss" string into epoch milliseconds, using the device's default time
     * zone. Empty or unparseable input returns the current time.
     */
    public static long parseDateToMillis(String dateAndTime) {

        String dateOrTime = dateAndTime;

        // The millisecond string never matches the pattern, so empty input always ends in the
        // catch branch below, which uses the current time.
        if (TextUtils.isEmpty(dateAndTime)) {
            dateOrTime = String.valueOf(System.currentTimeMillis());
        }


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/ddHH:mm:ss");

        Date mDate;
        try {
            mDate = simpleDateFormat.parse(dateOrTime);
        } catch (ParseException e) {
            // Any input that fails to parse, such as "1234", which has no "/" after the year,
            // falls back to the current time.
            dateOrTime = String.valueOf(System.currentTimeMillis());
            mDate = new Date(Long.valueOf(dateOrTime));
        }
        return mDate.getTime();
    }


    public void showNotification(String title, String message, String dateTime, Intent intent) {
        showNotificationWithImage(title, message,dateTime,intent,null);
    }

    /**
     * Nothing is shown for an empty message; with a non-empty image URL that fails the length or
     * URL check, the text notification is shown.
     */
    public void showNotificationWithImage(final String title, final String message,final String dateTime, final Intent intent, String imageUrl) {

        if (TextUtils.isEmpty(message))
            return;
        // Posting on O and later needs an existing channel. Creating one with an existing id does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT: notifications share one PendingIntent only when
        // their intents match, and a deeplink's VIEW intent differs from another by its data.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder targets the same channel id that createNotificationChannel registers.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,context.getString(R.string.notification_channel_id));
        String notificationSoundUrl = "android.resource://" + context.getPackageName() + "/raw/notification";

        Uri notificationSound = Uri.parse(notificationSoundUrl);

        if (TextUtils.isEmpty(imageUrl)) {

            showTextNotification(builder, R.drawable.ic_notification, title, message,dateTime,resultPendingIntent, notificationSound);

            // The bundled raw sound is played only on this path; the image path does not play it.
            playDefaultSound();
        }
        else {
                // Only a string longer than four characters that matches the web URL pattern is
                // downloaded; anything else gets the text notification.
                if (imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {

                    // The download runs synchronously on the calling thread; when called from
                    // onMessageReceived, that is a background thread.
                    final Bitmap bitmap = downloadBitmap(imageUrl);

                    if (bitmap != null) {

                        showBigPictureNotification( bitmap,builder, R.drawable.ic_notification,title, message,dateTime,resultPendingIntent,notificationSound);

                    } else {

                        showTextNotification(builder, R.drawable.ic_notification,title, message,dateTime, resultPendingIntent, notificationSound);

                    }
                } else {
                    showTextNotification(builder, R.drawable.ic_notification,title, message,dateTime, resultPendingIntent, notificationSound);
                }

        }
    }

    private void showTextNotification(NotificationCompat.Builder builder,int smallIconResId,String title,String message,String dateTime, PendingIntent resultPendingIntent,Uri alarmSound ) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // The inbox style holds a single line, the message.
        inboxStyle.addLine(message);
        builder.setSmallIcon(smallIconResId);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setTicker(title);
        builder.setContentIntent(resultPendingIntent);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setStyle(inboxStyle);
        // With no usable date and time, the current time is shown.
        builder.setWhen(parseDateToMillis(dateTime));
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), smallIconResId);
        builder.setLargeIcon(bitmap);
        builder.setContentText(message);


        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The millisecond count is cast to int, so two notifications posted in the same
        // millisecond share an id and the later one replaces the earlier.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }



    private void showBigPictureNotification(Bitmap bitmap,NotificationCompat.Builder builder,int smallIconResId, String title, String htmlText, String dateTime, PendingIntent resultPendingIntent, Uri uri) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        bigPictureStyle.setBigContentTitle(title);

        // The summary shows the message with its HTML markup removed, while the content text below
        // keeps the raw string.
        bigPictureStyle.setSummaryText(Html.fromHtml(htmlText).toString());

        bigPictureStyle.bigPicture(bitmap);

        // The large icon is hidden while the notification is expanded, so only the big picture
        // shows; collapsed, the bitmap from setLargeIcon is used.
        bigPictureStyle.bigLargeIcon((Bitmap) null);

        builder.setSmallIcon(smallIconResId);
        builder.setContentTitle(title);

        builder.setAutoCancel(true);
        builder.setTicker(title);
        builder.setContentIntent(resultPendingIntent);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setStyle(bigPictureStyle);
        builder.setWhen(parseDateToMillis(dateTime));
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setLargeIcon(bitmap);
        builder.setContentText(htmlText);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Uses the NotificationChannel API, so it may only run on Android O or later, as the caller
     * checks.
     */
    private void createNotificationChannel(Context context) {

        String channelId = context.getString(R.string.notification_channel_id);
        CharSequence name = context.getString(R.string.notification_channel_name);
        String description = context.getString(R.string.notification_channel_desc);

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);

        // The platform applies the light and vibration settings only when the channel is first
        // created, so later changes here do not reach existing installs.
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }


  
    /**
     * Network call that must not run on the main thread; returns null on I/O failure or
     * undecodable data.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            // HttpURLConnection throws an IOException here for HTTP error responses, and the catch
            // below then returns null.
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    public void playDefaultSound(){

        try {
            String notificationSoundUrl = "android.resource://" + context.getPackageName() + "/raw/notification";

            Uri notificationSound = Uri.parse(notificationSoundUrl);
            // getRingtone can return null, and the broad catch also covers the resulting failure
            // on play.
            Ringtone r = RingtoneManager.getRingtone(context, notificationSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
