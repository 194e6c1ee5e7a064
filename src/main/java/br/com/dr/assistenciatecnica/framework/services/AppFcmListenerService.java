/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification that opens
 * PrincipalActivity when tapped. onMessageReceived ignores messages without a notification
 * payload, logs the body and passes the title and body to sendNotification. sendNotification
 * builds the notification with the default notification sound and auto-cancel, then posts it.
 */
package br.com.dr.assistenciatecnica.framework.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.dr.assistenciatecnica.consultor.PrincipalActivity;
import br.com.dr.assistenciatecnica.consultor.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AppFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "AppGcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // getNotification() returns null for data-only messages, which have nothing to show.
        if (message.getNotification() == null) {
            return;
        }
        Log.d("AppFcm", message.getNotification().getBody());
        // The title is passed twice, so sendNotification receives (title, body, title) and uses it
        // as both ticker and content title.
        sendNotification(message.getNotification().getTitle(), message.getNotification().getBody(), message.getNotification().getTitle());
    }

    /**
     * Create and show a simple notification containing the received message.
     *
     * @param ticker      Message with priority to be exhibited to the user
     * @param message     Message received.
     * @param contentText Title of the notification
     */
    private void sendNotification(String ticker, String message, String contentText) {

        Intent intent = new Intent(this, PrincipalActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing PrincipalActivity in the
        // task instead of stacking on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place rather than created anew.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setTicker(ticker)
                .setContentTitle(contentText)
                .setContentText(message)
                .setLargeIcon(bm)
                .setSmallIcon(R.drawable.ic_assignment_turned_in_white_24dp)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.getNotification();
        // The notification id is always 0, so each new message replaces the notification already
        // shown instead of adding another.
        notificationManager.notify(0, notification);
    }
}
