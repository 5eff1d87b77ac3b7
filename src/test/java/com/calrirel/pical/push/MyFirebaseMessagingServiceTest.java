/*
 * Starts the push service with a plain Intent whose string extras carry a message's fields, then
 * checks the notification it posts. The id extra sets the notification id, which the tests find at
 * that id plus 123456. That lets a test look the notification up or assert that it is absent.
 */
package com.calrirel.pical.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Extras come as key and value pairs, so an even count is required or the last key throws. The
     * service is created and given one start command before the manager is returned.
     */
    private NotificationManager deliver(String... pairs) {
        Intent intent = new Intent();
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void showType1PostsTheNotificationThatOpensItsLink() {
        // t and co become the title and text. sht 1 selects the show type that posts a
        // notification, and at with au gives the action and the URL it opens.
        NotificationManager manager = deliver("id", "7", "t", "تخفیف", "co", "متن پیام", "sht", "1",
                "at", "1", "au", "http://127.0.0.1/news");
        Notification notification = shadowOf(manager).getNotification(7 + 123456);
        assertEquals("تخفیف", shadowOf(notification).getContentTitle().toString());
        assertEquals("متن پیام", shadowOf(notification).getContentText().toString());
        // The content PendingIntent's saved intent is read back to check which link a tap opens.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("http://127.0.0.1/news", opened.getDataString());
    }

    @Test
    public void aVersionRuleThatDoesNotMatchDropsTheMessage() {
        // The build's versionCode is 212, so "g212" (above 212) does not match.
        NotificationManager manager = deliver("id", "8", "t", "x", "sht", "1", "v", "g212");
        // A dropped message posts nothing under its id.
        assertNull(shadowOf(manager).getNotification(8 + 123456));
    }
}
