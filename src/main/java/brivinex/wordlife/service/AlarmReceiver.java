/*
 * Restores the daily schedule after a reboot and starts the word-of-the-day check on every
 * broadcast it receives. A boot broadcast reads the saved HOUR and MINUTE (8:00 when unset),
 * clears the previous job or alarm through Constants, and calls Constants.startNotifyAlarms again.
 * After that, any broadcast on API 21 and above schedules PushNotificationServiceOreo as a
 * JobScheduler job, and below that starts PushNotificationService directly.
 */
package brivinex.wordlife.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import brivinex.wordlife.data.Constants;

/*
 * After BOOT_COMPLETED the daily alarms are rescheduled; on every broadcast
 * the word of the day check is started (as a job on API 21+, otherwise as a service).
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "WordLife";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // getAction() may return null, so it is tested before equals; any other action goes
        // straight to the check below.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            int hours = sp.getInt("HOUR", 8);
            int minutes = sp.getInt("MINUTE", 0);

            // cancel any existing alarm
            if(Build.VERSION.SDK_INT >= 21)
                Constants.cancelExistingJobOreo(context);
            else
                Constants.cancelExistingAlarm(context);

            // submit another alarm
            Constants.startNotifyAlarms(context, hours, minutes);

        }
        if(Build.VERSION.SDK_INT >= 21){
            ComponentName componentName = new ComponentName(context, PushNotificationServiceOreo.class);
            // Id 126 names the job, and scheduling again under the same id replaces the pending
            // one. It repeats every 15*60*1000 = 900000 ms (15 minutes) on an unmetered network
            // and is not persisted, so it does not outlive a reboot.
            JobInfo info = new JobInfo.Builder(126, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setRequiresDeviceIdle(false)
                    .setRequiresCharging(false)
                    .setPersisted(false)
                    .setPeriodic(15*60*1000)
                    .build();

            JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(info);
        }
        else {
            Intent i = new Intent(context, PushNotificationService.class);
            context.startService(i);
        }
    }
}
