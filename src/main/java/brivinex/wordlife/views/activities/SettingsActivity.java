/*
 * Shows the settings screen from R.xml.settings and handles its time entry. The fragment reads
 * HOUR and MINUTE from the default shared preferences, falling back to 8:00 when they are unset,
 * and shows that time as the entry's summary. A click opens a 24-hour TimePickerDialog. A picked
 * time is committed, shown, and the repeating daily alarm is cancelled and then set again at the
 * new time.
 */
package brivinex.wordlife.views.activities;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import brivinex.wordlife.R;
import brivinex.wordlife.data.Constants;

/**
 * The notification switches the services read, and the daily time (HOUR and MINUTE) of the word
 * of the day check.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the activity's content view with the fragment, so the screen needs no layout of
        // its own.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        private SharedPreferences prefs;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);
            // Kept in a field so that the picker's listener, which runs later, writes to the same
            // preferences it read from.
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final Preference time = findPreference("time");
            time.setSummary(timeText(prefs.getInt("HOUR", 8), prefs.getInt("MINUTE", 0)));
            time.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            // commit writes synchronously, so the new HOUR and MINUTE are stored
                            // before the alarm is rescheduled.
                            prefs.edit().putInt("HOUR", hour).putInt("MINUTE", minute).commit();
                            time.setSummary(timeText(hour, minute));
                            // the daily alarm moves to the new time
                            Constants.cancelExistingAlarm(getActivity());
                            Constants.startNotifyAlarms(getActivity(), hour, minute);
                        }
                    }, prefs.getInt("HOUR", 8), prefs.getInt("MINUTE", 0), true).show();
                    return true;
                }
            });
        }

        private static String timeText(int hour, int minute) {
            // Both parts are padded to two digits: 9 and 5 give "09:05".
            return Constants.getMon_Day_Val(hour) + ":" + Constants.getMon_Day_Val(minute);
        }
    }
}
