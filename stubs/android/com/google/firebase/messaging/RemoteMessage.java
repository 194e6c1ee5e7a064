/* Stand-in for Firebase's RemoteMessage (push service, not served here): a message with a notification of title and body; with neither, a data-only message, whose notification is null. */
package com.google.firebase.messaging;

import android.content.Intent;

/**
 * Carries only the notification; Firebase's RemoteMessage also offers getData(), getFrom() and
 * getMessageId().
 */
public class RemoteMessage {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";

    private final Notification notification;

    public RemoteMessage(Intent intent) {
        notification = intent.hasExtra(EXTRA_TITLE) || intent.hasExtra(EXTRA_BODY)
                ? new Notification(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_BODY)) : null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
