/*
 * Drives the repeating alarm that the application registered at startup and checks
 * FollowUpReceiver's reminders for each day from 0 to 31 after the stored last_active_time. Each
 * day clears notifications, sets the time, fires the next scheduled alarm and idles the main
 * looper. It then expects one notification on reminder days and none on any other.
 */
package com.ixronix.coffee.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ixronix.coffee.R;
import com.ixronix.coffee.activity.MainActivity;
import com.ixronix.coffee.data.preference.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * J12: the daily alarm that the application schedules reaches FollowUpReceiver, which reminds the
 * user 1, 3, 7, 15 and 30 whole days after the last activity, and on no other day.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowUpReceiverTest {

    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    @Test
    public void reminderShownOnlyOnDays1_3_7_15And30AfterLastActivity() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before the test schedules anything, an alarm repeating once a day is already pending.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarmManager).peekNextScheduledAlarm().getIntervalMs());

        List<Integer> reminderDays = Arrays.asList(1, 3, 7, 15, 30);
        // Titles pair with reminderDays by index: day 7 is index 2, so its title is
        // follow_up_title_3.
        int[] titles = {R.string.follow_up_title_1, R.string.follow_up_title_2, R.string.follow_up_title_3,
                R.string.follow_up_title_4, R.string.follow_up_title_5};

        // Days 0 and 31 lie just outside the reminder days, so both ends of the schedule are
        // checked.
        for (int day = 0; day <= 31; day++) {
            notificationManager.cancelAll();
            // A few hours past the whole day, as the alarm fires at any time of day.
            AppPreference.getInstance(app).setLong("last_active_time", System.currentTimeMillis() - day * DAY - 5 * HOUR);

            // The repeating alarm is scheduled again after each firing.
            shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
            // Idling the main looper delivers the broadcast the alarm fired before the
            // notifications are read.
            shadowOf(Looper.getMainLooper()).idle();

            List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
            int index = reminderDays.indexOf(day);
            // indexOf gives -1 off the reminder days, where no notification is expected.
            assertEquals("notifications on day " + day, index < 0 ? 0 : 1, shown.size());
            if (index >= 0) {
                Notification notification = shown.get(0);
                assertEquals(app.getString(titles[index]),
                        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                // Tapping the reminder opens MainActivity.
                assertEquals(MainActivity.class.getName(),
                        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            }
        }
    }
}
