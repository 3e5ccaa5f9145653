/*
 * Checks once per calendar day for the word of the day on devices below API 21 and posts it as a
 * notification. onHandleIntent calls startService, which compares today with the DAY and MONTH
 * stored in shared preferences and stops if they match. Otherwise it records today and, when
 * notifications are enabled, getData builds the dated request that getDefinition sends through the
 * app's shared Volley queue. A successful reply fills wordoftheday, and display_notification saves
 * it, adds it to WordsDB and shows it; a failed reply triggers one fresh request, guarded by err.
 */
package brivinex.wordlife.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

public class PushNotificationService extends IntentService {


    private WordsDB mySQLiteAdapter;
    SharedPreferences sharedPrefs ;
    /**
     * Set by the response listener and then read by display_notification, addtodb and
     * getNotificationIntent, so it must be assigned before any of them runs.
     */
    private String wordoftheday = "";
    /**
     * Becomes true after the first error, so a failed request is resent only once per service
     * instance.
     */
    private boolean err = false;

    /*
	 * This constructor is required, and calls the super IntentService(String)
	 * constructor with the name for a worker thread.
	 */
    public PushNotificationService() {
        super("AlarmService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded here because onHandleIntent runs after onCreate, and every later step reads
        // sharedPrefs.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void startService() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);

        // DAY_OF_MONTH runs from 1 to 31, so the default 0 never matches and the first run goes
        // on. On 5 March, stored values DAY=5 and MONTH=2 (months count from 0) end the run here.
        if (sharedPrefs.getInt("DAY", 0) == day && sharedPrefs.getInt("MONTH", 0) == month)
            return;
        // Today is recorded before the network call, so a second run on the same day returns early
        // even if this run gets no word.
        sharedPrefs.edit().putInt("DAY", day).commit();
        sharedPrefs.edit().putInt("MONTH", month).commit();
        if (!sharedPrefs.getBoolean("notifications_new_message", true)) return;

        getData();
    }

    private void getData(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1: March is 2 and is sent as 3.
        // Constants.getMon_Day_Val formats both the month and the day.
        String month = Constants.getMon_Day_Val(c.get(Calendar.MONTH)+1);
        String day = Constants.getMon_Day_Val(c.get(Calendar.DAY_OF_MONTH));

        // The date goes into the query as year-month-day, followed by the API key from Constants.
        String url= Constants.baseURL+"words.json/wordOfTheDay?"+
                "date="+year+"-"+month+"-"+day+"&"+
                "api_key="+Constants.APIKey
                ;
        getDefinition(url);

    }
    private void getDefinition(final String url) {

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
                            // getString throws JSONException when the reply has no word field;
                            // that case is swallowed and no notification is shown.
                            wordoftheday = jsonObject.getString("word");
                            display_notification();
                        } catch (JSONException e) {
                        }
                    }

                }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                // The first error starts the whole request again from getData, rebuilding the URL;
                // later errors are ignored.
                if(!err) {
                    getData();
                    err = true;
                }
            }
        }
        );
        // Timeout 60000 ms, one retry, backoff multiplier 1.0: each request gets up to two
        // attempts of 60 s each, and the err path can add one more such request.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000,1,1.0f);
        jsonRequest.setRetryPolicy(retryPolicy);
        // Add the request to the RequestQueue.
        WebRequestQueue.getInstance().addToRequestQueue(jsonRequest);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Opens WordsDB for writing and inserts the word with the current epoch milliseconds and 0,
     * but only when search_name finds no row; it then closes the cursor and the database.
     */
    private void addtodb()
    {  mySQLiteAdapter = new WordsDB(PushNotificationService.this);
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

        // Comparing with the last word shown stops a repeat notification when the same word comes
        // back on a later run.
        if (!isNotificationOn || oldword.equals(wordoftheday)) return; // don't create a Notification
        sharedPrefs.edit().putString("Wordoftheday", wordoftheday).commit();
        addtodb();
        // Channels exist only from Android O on. The id "default" must match the one passed to the
        // builder below.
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

        if (!vibrate) {
            // A one-entry pattern of 0 ms turns off the default vibration.
            long[] noVibrate = new long[] { 0 };
            notificationBuilder.setVibrate(noVibrate);
        }
        if (blinkLeds) {
            // Blue light, 500 ms on and 500 ms off.
            notificationBuilder.setLights(Color.BLUE, 500, 500);
        }
        PowerManager.WakeLock wakeLock = null;
        if (wakeScreen) {
            // turn on the screen so the new word is seen
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes taking the lock turn the screen on, rather than only
            // keeping it on.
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
        // The same wakeScreen flag created the lock, so wakeLock is non-null here; it is held for
        // about 100 ms after notify and then released.
        if (wakeScreen) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            wakeLock.release(); // probably want to release after an interval
        }
    }

    // get a different notification every time
    private int notificationId() {
        // Ids fall between 0 and 999, so two notifications can draw the same id, and the later one
        // then replaces the earlier.
        Random random = new Random();
        return random.nextInt(1000);
    }

    private PendingIntent getNotificationIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Word", wordoftheday);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its Word extra
        // becomes the latest word, also for older notifications still on screen.
        return PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
	 * Runs on the IntentService worker thread with the intent that started
	 * the service; the service stops itself when this returns.
	 */
    @Override
    protected void onHandleIntent(Intent intent) {
        startService();
    }
}
