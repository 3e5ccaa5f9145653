package brivinex.wordlife.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import brivinex.wordlife.service.AlarmReceiver;

/**
 * The dictionary web API's address and key, date and text helpers, and the daily alarm.
 */
public class Constants {
    /**
     * Set with -Dwordlife.baseURL; runs and tests point it at the dictionary stand-in.
     */
    public static final String baseURL = System.getProperty("wordlife.baseURL", "https://api.wordnik.com/v4/");
    /**
     * No key ships with the app: it is empty unless -Dwordlife.apiKey gives one.
     */
    public static final String APIKey = System.getProperty("wordlife.apiKey", "");

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    /**
     * A month (1-12) or day of the month as two digits, as the API's dates need: 3 gives "03".
     */
    public static String getMon_Day_Val(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * The name of a zero-based month, as Calendar.MONTH gives it.
     */
    public static String getMonth(int month) {
        return MONTHS[month];
    }

    /**
     * A word as one URL path segment; a space becomes %20, not +.
     */
    public static String escapeURIPathParam(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    /**
     * The broadcast that MainActivity.onPause looks for: request code 0 and an Intent for
     * AlarmReceiver.
     */
    private static PendingIntent alarmIntent(Context context, int flags) {
        Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, flags);
    }

    /**
     * Sets a daily alarm at hour:minute, starting today or, once that time has passed, tomorrow.
     */
    public static void startNotifyAlarms(Context context, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent(context, 0));
    }

    public static void cancelExistingAlarm(Context context) {
        PendingIntent pendingIntent = alarmIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Cancels job 126, the word-of-the-day check that AlarmReceiver schedules.
     */
    public static void cancelExistingJobOreo(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(126);
    }
}
