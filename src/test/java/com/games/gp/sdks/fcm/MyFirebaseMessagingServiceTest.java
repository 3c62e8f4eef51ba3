/*
 * Checks that the messaging service posts a notification only for a message that has notification
 * text. A data-only message leaves the notification manager empty. A message with text posts one
 * notification: its title comes from the data's "title", its text is that third argument, it
 * cancels itself when tapped, and its tap intent names ShellMainActivity.
 */
package com.games.gp.sdks.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.games.gp.sdks.shell.ShellMainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aMessageWithANotificationPostsOneThatOpensTheLaunchScreen() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // With null as the third argument the message has no notification part, so the manager
        // still holds zero notifications.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("title", "Data only"), null));
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("title", "Event"), "Come back!"));
        // Index 0 is this message's notification, since the first message posted none.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Event", shadowOf(notification).getContentTitle());
        assertEquals("Come back!", shadowOf(notification).getContentText());
        // The auto-cancel flag means a tap on the notification also removes it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The saved intent of the content PendingIntent is the activity that a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShellMainActivity.class.getName(), tap.getComponent().getClassName());
    }
}
