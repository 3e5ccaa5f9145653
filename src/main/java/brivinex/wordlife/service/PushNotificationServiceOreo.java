/*
 * Runs the once-a-day word-of-the-day check as a JobScheduler job on API 21 and above. onStartJob
 * compares today with the DAY and MONTH in shared preferences and returns false when there is
 * nothing to do. Otherwise it records today and returns true after getData and getDefinition send
 * the request through the shared Volley queue. The response listener fills wordoftheday, calls
 * display_notification to save, store and show it, and then ends the job with jobFinished.
 * display_notification calls Constants.cancelExistingJobOreo both after posting and when it skips.
 */
package brivinex.wordlife.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import brivinex.wordlife.R;
import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.WebRequestQueue;
import brivinex.wordlife.data.WordsDB;
import brivinex.wordlife.views.activities.MainActivity;

public class PushNotificationServiceOreo extends JobService {

    private boolean jobCancelled = false;
    private WordsDB mySQLiteAdapter;
    private String wordoftheday = "";
    /**
     * Allows one resend after a failed request per service instance.
     */
    private boolean err = false;
    SharedPreferences sharedPrefs ;


    @Override
    public boolean onStartJob(final JobParameters params) {
        // Preferences are loaded on each start because every later step, the response listener
        // included, reads sharedPrefs.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);

        // Returning false tells JobScheduler the job is already done. On 5 March with DAY=5 and
        // MONTH=2 stored (months count from 0) the run ends here; the default 0 can never match a
        // real day.
        if (sharedPrefs.getInt("DAY", 0) == day && sharedPrefs.getInt("MONTH", 0) == month)
            return false;
        // The date is stored before the request, so later runs on the same day stop at the check
        // above, whatever this run gets.
        sharedPrefs.edit().putInt("DAY", day).commit();
        sharedPrefs.edit().putInt("MONTH", month).commit();
        if (!sharedPrefs.getBoolean("notifications_new_message", true)) return false;
        doBackgroundWork(params);
        // true keeps the job open while the request is in flight; the response listener releases
        // it with jobFinished.
        return true;
    }
    private void doBackgroundWork(final JobParameters params){
        getData(params);
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job after it is stopped early.
        jobCancelled = true;
        return true;
    }

    private void getData(final JobParameters params){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January's 0 becomes 1 before Constants.getMon_Day_Val
        // formats it.
        String month = Constants.getMon_Day_Val(c.get(Calendar.MONTH)+1);
        String day = Constants.getMon_Day_Val(c.get(Calendar.DAY_OF_MONTH));
        String url= Constants.baseURL+"words.json/wordOfTheDay?"+
                "date="+year+"-"+month+"-"+day+"&"+
                "api_key="+Constants.APIKey
                ;
        getDefinition(url, params);
    }
    /**
     * Builds a GET request for a JSON object and returns once it is queued. Success and failure
     * arrive later through Volley's listeners, which hold params for jobFinished.
     */
    private void getDefinition(final String url, final JobParameters params) {

        // The request goes to the app's shared queue; this one is unused, so its threads stop.
        Volley.newRequestQueue(this).stop();
        // Request a JSON object response from the provided URL.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // A missing word field throws JSONException before
                            // display_notification runs, so nothing is shown.
                            wordoftheday = jsonObject.getString("word");
                            display_notification();
                            // false means this run needs no reschedule.
                            jobFinished(params,false);
                        } catch (JSONException e) {
                            // No word in the reply: the job still ends, showing nothing.
                            jobFinished(params,false);
                        }
                    }

                }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                // On the first error the request is rebuilt from getData with the same params;
                // further errors are ignored.
                if(!err) {
                    getData(params);
                    err = true;
                }
            }
        }
        );
        // Timeout 60000 ms, one retry, backoff 1.0: up to two attempts of 60 s each per request.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000,1,1.0f);
        jsonRequest.setRetryPolicy(retryPolicy);
        // Add the request to the RequestQueue.
        WebRequestQueue.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Adds the word only once: the insert, with the current epoch milliseconds and 0, happens only
     * when search_name returns an empty cursor.
     */
    private void addtodb()
    {  mySQLiteAdapter = new WordsDB(PushNotificationServiceOreo.this);
        mySQLiteAdapter.openToWrite();
        Cursor cur = mySQLiteAdapter.search_name(wordoftheday);
        if(cur.getCount() == 0) {
            Calendar c = Calendar.getInstance();
            mySQLiteAdapter.insert(wordoftheday, c.getTimeInMillis(), 0);
        }
        cur.close();

        mySQLiteAdapter.close();
    }
    private void display_notification() {

        // default notification sound
        Uri alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String oldword = sharedPrefs.getString("Wordoftheday","");
        boolean isNotificationOn = sharedPrefs.getBoolean("notifications_new_message", true);
        boolean playSound = sharedPrefs.getBoolean("notifications_new_message_sound", true);
        boolean vibrate = sharedPrefs.getBoolean("notifications_new_message_vibrate", true);
        boolean blinkLeds = sharedPrefs.getBoolean("notifications_new_message_blink", true);
        boolean wakeScreen = sharedPrefs.getBoolean("notifications_new_message_wake_screen", true);

        // A disabled setting, or the same word as last time, returns here without a notification,
        // after the job cancel through Constants.
        if (!isNotificationOn || oldword.equals(wordoftheday)) { // don't create a Notification
            Constants.cancelExistingJobOreo(getBaseContext());
            return;
        }
        sharedPrefs.edit().putString("Wordoftheday", wordoftheday).commit();
        addtodb();

        // "default" is the channel the builder below posts to; creating it again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "default";
            CharSequence name = "notifications";
            String description = "Be like Bro notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"default");
        if (playSound)
            notificationBuilder.setSound(alarmSound);

        // A one-entry pattern of 0 ms turns vibration off.
        if (!vibrate) {
            long[] noVibrate = new long[] { 0 };
            notificationBuilder.setVibrate(noVibrate);
        }
        if (blinkLeds) {
            notificationBuilder.setLights(Color.BLUE, 500, 500);
        }
        PowerManager.WakeLock wakeLock = null;
        if (wakeScreen) {
            // turn on the screen so the new word is seen
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
            wakeLock.acquire();
        }
        notificationBuilder
                // default Word of the Day icon
                .setSmallIcon(R.drawable.notification_icon)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setContentTitle("Word of the day")
                .setContentText(wordoftheday)
                .setPriority(Notification.PRIORITY_MAX)
                // dismiss notification on tap
                .setAutoCancel(true)
        ;

        // open MainActivity with the word when the notification is tapped
        notificationBuilder.setContentIntent(getNotificationIntent());

        // displays the notification on the screen
        notificationManager.notify(notificationId(),
                notificationBuilder.build());
        // The lock exists whenever wakeScreen is true, and it is released about 100 ms after
        // notify.
        if (wakeScreen) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            wakeLock.release(); // probably want to release after an interval
        }
        // Reached only after the notification is posted; the response listener still calls
        // jobFinished once this returns.
        Constants.cancelExistingJobOreo(getBaseContext());
    }

    // get a different notification every time
    private int notificationId() {
        // nextInt(1000) yields 0 to 999, so equal ids can occur, and a later notification then
        // replaces an earlier one.
        Random random = new Random();
        return random.nextInt(1000);
    }

    private PendingIntent getNotificationIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Word", wordoftheday);
        // Request code 0 and FLAG_UPDATE_CURRENT mean each new notification refreshes the Word
        // extra of the one shared PendingIntent.
        return PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
