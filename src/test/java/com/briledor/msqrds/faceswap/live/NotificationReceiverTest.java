/*
 * Robolectric test of the daily reminder from end to end: launching the welcome activity schedules
 * the alarm, the test fires it by hand, and the notification the receiver posts is checked for its
 * title, text, auto-cancel flag and the screen it opens.
 */
package com.briledor.msqrds.faceswap.live;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void reminderAlarmPostsMessageThatOpensWelcome() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(InstaFaceWelcomeActivity.class).setup();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing sends the alarm's broadcast, and idling the main looper delivers it to the
        // receiver, so the notification is posted before it is read; get(0) relies on the launch
        // having scheduled an alarm.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Insta Face Swap", notification.extras.getString(Notification.EXTRA_TITLE));
        String text = notification.extras.getString(Notification.EXTRA_TEXT);
        // Any entry of the receiver's messages array passes, so the test holds whichever message
        // the receiver picks.
        assertTrue(Arrays.asList(new NotificationReceiver().messages).contains(text));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(InstaFaceWelcomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
