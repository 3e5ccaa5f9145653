/*
 * Stand-in for the app-rating library, which is not served here: it counts launches and days
 * since the first launch in its own preferences and, past both thresholds, offers a dialog whose
 * rate button opens the app's store page. It never blocks the app.
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
    /**
     * Both thresholds are fixed here, whereas the library lets an app change them before calling
     * app_launched.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false))
            return;
        long launches = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (firstLaunch == 0)
            firstLaunch = System.currentTimeMillis();
        prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch).apply();
        if (launches < LAUNCHES_UNTIL_PROMPT
                || System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS)
            return;

        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you take a moment to rate it?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no store on this device
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // counting starts again
                        prefs.edit().remove("launch_count").remove("date_firstlaunch").apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
