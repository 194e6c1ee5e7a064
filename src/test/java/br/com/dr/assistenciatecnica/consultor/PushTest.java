/*
 * Checks the app's push handling by starting the service the manifest registers for each Firebase
 * action, then asserting on what that service leaves behind. deliver builds an explicit intent for
 * the service, and AppHost.runStartedService is called before anything is read.
 */
package br.com.dr.assistenciatecnica.consultor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The push service's host delivers to the services the manifest registers for its actions. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aMessageShowsANotificationThatOpensTheMainScreen() throws Exception {
        // A message carrying only an appointment extra, with no title or body, must post no
        // notification, as the zero count below checks.
        AppHost.app().startService(deliver("com.google.firebase.MESSAGING_EVENT").putExtra("agendamento", "1001"));
        AppHost.runStartedService();
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        Intent push = deliver("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("title", "Cliente chegou");
        push.putExtra("body", "Placa ABC1D23 na recepção");
        AppHost.app().startService(push);
        AppHost.runStartedService();

        // Index 0 is the second message's notification, because the first message posted none.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Cliente chegou", shadowOf(notification).getContentTitle().toString());
        assertEquals("Placa ABC1D23 na recepção", shadowOf(notification).getContentText().toString());
        assertEquals(PrincipalActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aTokenRefreshLogsTheToken() throws Exception {
        AppHost.app().startService(deliver("com.google.firebase.INSTANCE_ID_EVENT"));
        AppHost.runStartedService();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("MyInstanceIDLS").get(0).msg.contains(token));
    }

    private static Intent deliver(String action) {
        Intent intent = new Intent(action).setPackage(AppHost.app().getPackageName());
        ResolveInfo service = AppHost.app().getPackageManager().resolveService(intent, 0);
        // resolveService gives null when no service in the package handles the action, so a
        // missing manifest entry fails here with a NullPointerException.
        return intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
    }
}
