/*
 * Tests AlarmReceiver under Robolectric. Messages are stored in shared preferences as msg_N and
 * time_N pairs; a boot broadcast turns each pair into an RTC_WAKEUP alarm aimed at the receiver. A
 * fired alarm that carries text posts notification 1001 and removes its pair. Broadcasts and fired
 * alarms are handled only when the main looper idles, hence the idle after each.
 */
package com.cydenia.doctorkids2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * seconds is the delay from the time of the boot broadcast, as the scheduled times below show.
     */
    private void save(String index, String text, String seconds) {
        AlarmReceiver.saveStringToSharedPreferences(app, "msg_" + index, text);
        AlarmReceiver.saveStringToSharedPreferences(app, "time_" + index, seconds);
    }

    /**
     * sendBroadcast only queues delivery; idling the main looper runs the receiver.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
    }

    @Test
    public void bootSchedulesStoredMessagesAndADueOneIsShown() {
        // ### splits the text into lines: the notification shows the part before it as its text
        // and every part as a line.
        save("3", "Hi###Come back", "60");
        save("12", "Later", "3600");
        // now is read just before the broadcast, so each trigger time should be now plus the
        // delay, within a second.
        long now = Calendar.getInstance().getTimeInMillis();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ScheduledAlarm first = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        // 60 seconds become 60 000 ms after now; 3600 seconds give 3 600 000.
        assertTrue(Math.abs(first.triggerAtTime - now - 60_000) < 1000);
        Intent intent = shadowOf(first.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("custom://3 Hi###Come back Doctor Kids 2 3", intent.getDataString() + " "
                + intent.getStringExtra("text") + " " + intent.getStringExtra("title") + " " + intent.getStringExtra("msg_index"));
        assertTrue(Math.abs(scheduled.get(1).triggerAtTime - now - 3_600_000) < 1000);

        alarms.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = notification();
        assertEquals("Doctor Kids 2", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new CharSequence[] {"Hi", "Come back"}, shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        // Tapping the notification opens CoronaActivity.
        assertEquals(CoronaActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // A shown message is removed from preferences, so the next boot does not schedule it
        // again; the pair for 12 stays.
        assertNull(AlarmReceiver.readStringFromSharedPreferences(app, "msg_3"));
        assertNull(AlarmReceiver.readStringFromSharedPreferences(app, "time_3"));
        assertEquals("Later", AlarmReceiver.readStringFromSharedPreferences(app, "msg_12"));
    }

    @Test
    public void noTextShowsNothingAndAKeyWithoutANumberStopsRescheduling() {
        save("2", "Hi", "60");
        // This intent names the index but has no text extra, so nothing is shown and the stored
        // pair stays.
        broadcast(new Intent(app, AlarmReceiver.class).putExtra("msg_index", "2"));
        assertNull(notification());
        assertEquals("Hi", AlarmReceiver.readStringFromSharedPreferences(app, "msg_2"));

        // A stored key that ends in no number makes boot schedule nothing, not even the msg_2 pair
        // that is still stored.
        AlarmReceiver.saveStringToSharedPreferences(app, "launch_count", "4");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
