/*
 * Checks the app's notification side under Robolectric: the settings screen that stores the daily
 * time, the drawer's store link, the AlarmManager alarm set on pause and on boot, the JobScheduler
 * job that the alarm's broadcast schedules, and the notification posted by that job or by the
 * service for older devices. The helpers read the shadows of the system services, so each
 * assertion sees what the app handed to the platform, not a real delivery. Default preferences are
 * the state shared across these paths: HOUR and MINUTE hold the daily time, Wordoftheday holds the
 * posted word, DAY marks the day a word was last posted, and notifications_new_message switches
 * posting off.
 */
package brivinex.wordlife;

import static brivinex.wordlife.AppDriver.launch;
import static brivinex.wordlife.AppDriver.openDrawerEntry;
import static brivinex.wordlife.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import brivinex.wordlife.data.WordsDB;
import brivinex.wordlife.service.AlarmReceiver;
import brivinex.wordlife.service.PushNotificationService;
import brivinex.wordlife.service.PushNotificationServiceOreo;
import brivinex.wordlife.views.activities.MainActivity;
import brivinex.wordlife.views.activities.SettingsActivity;

/** Settings, the store link, the daily alarm and the word-of-the-day notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * The AlarmManager shadow keeps every alarm the app set; getNextScheduledAlarm gives the one
     * due soonest, or null when none was set.
     */
    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /**
     * Only hour and minute are compared, in the default time zone; the date is not checked, so an
     * alarm for later today and one for tomorrow both pass.
     */
    private static void assertAt(long time, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    /**
     * Every notification posted through NotificationManager, as recorded by its shadow.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void settingsSwitchesAndDailyTimeMoveTheAlarm() throws Exception {
        MainActivity main = launch(null).get();
        // Drawer entry 3 opens settings; the shadow records the started intent without running it,
        // so SettingsActivity is built from that intent by hand below.
        openDrawerEntry(main, 3);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        AppDriver.idle();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().getFragments().get(0);
        // With the preferences empty at the start of the test, all four switches must show as on.
        for (String key : new String[]{"notifications_new_message", "notifications_new_message_sound",
                "notifications_new_message_blink", "notifications_new_message_wake_screen"})
            assertTrue(key, ((SwitchPreferenceCompat) fragment.findPreference(key)).isChecked());
        // The summary shows the default time, 08:00, matching the fallbacks of 8 and 0 used when
        // reading HOUR and MINUTE below.
        assertEquals("08:00", fragment.findPreference("time").getSummary().toString());

        // Clicking the time preference opens a TimePickerDialog; choosing 9:30 and pressing OK
        // must both store HOUR and MINUTE and move the alarm straight away, with no pause of any
        // activity.
        fragment.findPreference("time").performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(9, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(9, prefs.getInt("HOUR", 8));
        assertEquals(30, prefs.getInt("MINUTE", 0));
        assertAt(dailyAlarm().triggerAtTime, 9, 30);
    }

    @Test
    public void moreAppsOpensTheStorePage() throws Exception {
        MainActivity main = launch(null).get();
        // Drawer entry 4 is the store link, whose market URI searches the store by publisher.
        openDrawerEntry(main, 4);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://search?q=pub:ExamplePublisher"), started.getData());

        // on a device with no store app the tap does nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes the shadow throw ActivityNotFoundException for an intent
        // nothing resolves, so a null here shows the second tap neither crashed nor started
        // anything.
        openDrawerEntry(main, 4);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pausingSetsTheDailyAlarmWhoseBroadcastSchedulesTheJob() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        // Pausing MainActivity is what sets the alarm here: it repeats every
        // AlarmManager.INTERVAL_DAY and first fires at the default 08:00.
        controller.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertAt(alarm.triggerAtTime, 8, 0);
        // FLAG_NO_CREATE returns the existing PendingIntent for AlarmReceiver with request code 0,
        // or null, and never makes a new one, so equality proves the alarm targets that receiver.
        assertEquals(alarm.operation, PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE));

        // Sending the operation delivers the broadcast to AlarmReceiver, after which job 126 must
        // be pending and run by PushNotificationServiceOreo.
        alarm.operation.send();
        AppDriver.idle();
        JobInfo job = shadowOf((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(126);
        assertEquals(PushNotificationServiceOreo.class.getName(), job.getService().getClassName());
    }

    @Test
    public void bootSetsTheAlarmAgainAtTheStoredTime() throws Exception {
        AppDriver.useStub();
        // 7:15 is stored before the boot broadcast, so an alarm at 7:15 can only come from these
        // preferences and not from the 08:00 default.
        prefs.edit().putInt("HOUR", 7).putInt("MINUTE", 15).commit();
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        AppDriver.idle();
        assertAt(dailyAlarm().triggerAtTime, 7, 15);
        // Boot also leaves job 126 pending, the same job the alarm broadcast schedules in the test
        // above.
        assertNotNull(shadowOf((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(126));
    }

    @Test
    public void jobPostsTodaysWordOnceAndItsTapOpensTheWord() throws Exception {
        AppDriver.useStub();
        // setupService creates the job service outside the system; onStartJob is called directly
        // with null parameters, and true means work goes on in the background, which is why the
        // test then waits for the notification.
        PushNotificationServiceOreo job = Robolectric.setupService(PushNotificationServiceOreo.class);
        assertTrue(job.onStartJob(null));
        waitFor("the notification", () -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("Word of the day", shadowOf(notification).getContentTitle());
        String word = shadowOf(notification).getContentText().toString();
        // Once the notification is up, the job has told the shadow it is finished.
        assertTrue(shadowOf(job).getIsJobFinished());

        // The posted word is also written to the words database, where search_name finds it in
        // exactly one row.
        WordsDB db = new WordsDB(context).openToRead();
        Cursor saved = db.search_name(word);
        assertEquals(1, saved.getCount());
        saved.close();
        db.close();

        // a second run the same day posts nothing
        assertFalse(Robolectric.setupService(PushNotificationServiceOreo.class).onStartJob(null));

        // The tap intent is read from the notification's PendingIntent and given to a fresh
        // MainActivity, which must put the word into the search box.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(word, MainActivity.edit_word.getText().toString());
    }

    @Test
    public void noNotificationWhenSwitchedOffOrAlreadyShown() throws Exception {
        AppDriver.useStub();
        prefs.edit().putBoolean("notifications_new_message", false).commit();
        // With the switch off, onStartJob returns false at once, meaning no background work was
        // started.
        assertFalse(Robolectric.setupService(PushNotificationServiceOreo.class).onStartJob(null));

        // Clearing all preferences switches posting back on and removes any DAY marker before the
        // first real run.
        prefs.edit().clear().commit();
        Robolectric.setupService(PushNotificationServiceOreo.class).onStartJob(null);
        waitFor("the first notification", () -> notifications().size() == 1);
        String word = prefs.getString("Wordoftheday", "");
        // With DAY removed the next run does start its work, as the true from onStartJob shows,
        // yet the count must stay at one and Wordoftheday unchanged; the test waits on the job
        // finishing because no new notification is expected.
        prefs.edit().remove("DAY").commit();
        PushNotificationServiceOreo again = Robolectric.setupService(PushNotificationServiceOreo.class);
        assertTrue(again.onStartJob(null));
        waitFor("the fetch", () -> shadowOf(again).getIsJobFinished());
        assertEquals(1, notifications().size());
        assertEquals(word, prefs.getString("Wordoftheday", ""));
    }

    @Test
    public void olderDevicesServicePostsTheSameNotification() throws Exception {
        AppDriver.useStub();
        // The service for older devices is started with flags 0 and start id 1 and must post a
        // notification whose text is the word stored in Wordoftheday.
        Robolectric.buildService(PushNotificationService.class).create().startCommand(0, 1);
        waitFor("the notification", () -> notifications().size() == 1);
        assertEquals(prefs.getString("Wordoftheday", ""), shadowOf(notifications().get(0)).getContentText().toString());
    }
}
