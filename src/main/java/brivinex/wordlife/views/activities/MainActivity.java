/*
 * Hosts a navigation drawer and a custom action bar that holds a word field and a category
 * spinner, and swaps fragments into content_frame in response to both. onCreate wires the drawer
 * and then calls setActionBar, which builds the bar, prefills the word from the launching intent
 * and installs the listeners. Pressing Enter stores an unseen word in WordsDB and resets the
 * spinner, and a spinner choice opens the matching detail fragment for the typed word. Drawer taps
 * go through DrawerItemClickListener to selectItem, which opens a list fragment, the settings
 * screen or a store search. onPause starts the notification alarms when notifications are on and
 * no matching alarm broadcast is pending.
 */
package brivinex.wordlife.views.activities;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import org.codechimp.apprater.AppRater;

import brivinex.wordlife.R;
import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.WordsDB;
import brivinex.wordlife.service.AlarmReceiver;
import brivinex.wordlife.views.adapters.CustomSpinnerAdapter;
import brivinex.wordlife.views.adapters.LeftDrawerListAdapter;
import brivinex.wordlife.views.fragments.AudioFragment;
import brivinex.wordlife.views.fragments.ExampleSentencesFragment;
import brivinex.wordlife.views.fragments.MyWordsFragment;
import brivinex.wordlife.views.fragments.PhrasesFragment;
import brivinex.wordlife.views.fragments.PronounciationFragment;
import brivinex.wordlife.views.fragments.RandomWordsFragment;
import brivinex.wordlife.views.fragments.RelatedWordsFragment;
import brivinex.wordlife.views.fragments.SyllableFragment;
import brivinex.wordlife.views.fragments.WordFragment;
import brivinex.wordlife.views.fragments.WordoftheDayFragment;

public class MainActivity extends AppCompatActivity {
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Labels from R.array.drawer_list; their order must match the positions handled in selectItem.
     */
    private String[] mDrawerItems;
    private FragmentManager mFragmentManager;
    private ActionBar ab;
    /**
     * Assigned in setActionBar; because it is static, a later MainActivity instance replaces the
     * reference held by an earlier one.
     */
    public static EditText edit_word;
    /**
     * One Bundle is reused as the arguments of every detail fragment the spinner opens; each
     * choice rewrites its Word entry just before attaching it.
     */
    private Bundle bundle;
    private Spinner cat_spinner;
    /**
     * Opened for writing and closed again inside the Enter handler, so no connection stays open
     * between key presses.
     */
    private WordsDB mySQLiteAdapter;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerItems = getResources().getStringArray(R.array.drawer_list);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerList.setAdapter(new LeftDrawerListAdapter(this, mDrawerItems));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mFragmentManager = getSupportFragmentManager();
        ab = getSupportActionBar();
        // The plain title is hidden because setActionBar puts its own view into the bar.
        ab.setDisplayShowTitleEnabled(false);
        // Home-as-up together with the toggle below turns the home icon into the drawer button;
        // onOptionsItemSelected hands its taps to the toggle.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#089fdb")));
        // Created before setActionBar installs the spinner listener that fills it.
        bundle = new Bundle();
        setActionBar();
        // Both callbacks only rebuild the options menu, so onPrepareOptionsMenu runs each time the
        // drawer opens or closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        AppRater.app_launched(this);
    }

    /**
     * Inflates the custom bar view, wires its word field and category spinner, and loads the
     * banner ad that sits in the activity layout.
     */
    private void setActionBar() {

        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.actionbar_layout, null);

        edit_word = view.findViewById(R.id.edit_word);
        cat_spinner = view.findViewById(R.id.cat_spinner);

        // Looked up in the activity layout rather than in the inflated bar view.
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        cat_spinner.setAdapter(new CustomSpinnerAdapter<String>(this, getResources().getStringArray(R.array.categories)));
        Intent intent = getIntent();
        // A Word extra prefills the field, so the spinner's first reported selection can open a
        // category for that word straight away.
        if(intent.getStringExtra("Word") != null) {
            edit_word.setText(intent.getStringExtra("Word"));

        }

        edit_word.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled here; the key-up and all other keys return
                // false and reach the field as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    //insert in db
                    if ((edit_word.getText().toString().length() > 0)) {
                        // A fresh WordsDB is opened on each press and closed below, after its
                        // cursor.
                        mySQLiteAdapter = new WordsDB(MainActivity.this);
                        mySQLiteAdapter.openToWrite();
                        Cursor searchCursor = mySQLiteAdapter.search_name(edit_word.getText().toString());
                        // A word is inserted only when the search finds no row for it, stamped
                        // with the current time in milliseconds; entering a stored word again adds
                        // nothing.
                        if(searchCursor.getCount() == 0){
                            Calendar calendar = Calendar.getInstance();
                            mySQLiteAdapter.insert(edit_word.getText().toString(), calendar.getTimeInMillis(), 0);

                        }
                        // The cursor is closed before the database it came from.
                        searchCursor.close();
                        mySQLiteAdapter.close();
                        // Replacing the adapter resets the selection to position 0 and lets the
                        // spinner report a selection again, which reopens the first category for
                        // the new word.
                        cat_spinner.setAdapter(new CustomSpinnerAdapter<String>(MainActivity.this, getResources().getStringArray(R.array.categories)));
                    }
                    // Runs whether or not the field was empty, toggling the soft keyboard.
                    InputMethodManager imeManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    // true marks Enter as consumed, so the field itself never receives it.
                    return true;
                }

                return false;
            }
        });

        // Opens the detail fragment for the typed word; while the field is empty, every selection
        // does nothing.
        cat_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (edit_word.getText().toString().length() > 0) {

                    // Positions follow R.array.categories: 0 WordFragment, 1
                    // ExampleSentencesFragment, 2 RelatedWordsFragment, 3 AudioFragment, 4
                    // SyllableFragment, 5 PhrasesFragment, and any later position
                    // PronounciationFragment.
                    switch (position) {
                        case 0:
                            // Every case writes the same key into the shared bundle and replaces
                            // whatever is in content_frame without adding a back-stack entry, so
                            // Back does not return to the previous category.
                            bundle.putString("Word", edit_word.getText().toString());
                            FragmentTransaction transaction = mFragmentManager.beginTransaction();
                            WordFragment wFragment = new WordFragment();
                            wFragment.setArguments(bundle);
                            transaction.replace(R.id.content_frame, wFragment);
                            transaction.commit();
                            break;
                        case 1:
                            bundle.putString("Word", edit_word.getText().toString());
                            FragmentTransaction transaction2 = mFragmentManager.beginTransaction();
                            ExampleSentencesFragment eFragment = new ExampleSentencesFragment();
                            eFragment.setArguments(bundle);
                            transaction2.replace(R.id.content_frame, eFragment);
                            transaction2.commit();
                            break;
                        case 2:
                            bundle.putString("Word", edit_word.getText().toString());
                            FragmentTransaction transaction3 = mFragmentManager.beginTransaction();
                            RelatedWordsFragment rFragment = new RelatedWordsFragment();
                            rFragment.setArguments(bundle);
                            transaction3.replace(R.id.content_frame, rFragment);
                            transaction3.commit();
                            break;
                        case 3:
                            bundle.putString("Word", edit_word.getText().toString());
                            FragmentTransaction transaction4 = mFragmentManager.beginTransaction();
                            AudioFragment aFragment = new AudioFragment();
                            aFragment.setArguments(bundle);
                            transaction4.replace(R.id.content_frame, aFragment);
                            transaction4.commit();
                            break;
                        case 4:
                            bundle.putString("Word", edit_word.getText().toString());
                            FragmentTransaction transaction5 = mFragmentManager.beginTransaction();
                            SyllableFragment sFragment = new SyllableFragment();
                            sFragment.setArguments(bundle);
                            transaction5.replace(R.id.content_frame, sFragment);
                            transaction5.commit();
                            break;
                        case 5:
                            bundle.putString("Word", edit_word.getText().toString());
                            FragmentTransaction transaction6 = mFragmentManager.beginTransaction();
                            PhrasesFragment pFragment = new PhrasesFragment();
                            pFragment.setArguments(bundle);
                            transaction6.replace(R.id.content_frame, pFragment);
                            transaction6.commit();
                            break;

                        // Covers position 6 and above, so extra entries in the categories array
                        // all open pronunciation.
                        default:
                            bundle.putString("Word", edit_word.getText().toString());
                            FragmentTransaction transaction7 = mFragmentManager.beginTransaction();
                            PronounciationFragment pnFragment = new PronounciationFragment();
                            pnFragment.setArguments(bundle);
                            transaction7.replace(R.id.content_frame, pnFragment);
                            transaction7.commit();
                            break;
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Shown only once setDisplayShowCustomEnabled is on, which the next line does.
        ab.setCustomView(view);
        ab.setDisplayShowCustomEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer state after any saved state has been
        // restored; doing it earlier in onCreate could show the wrong icon.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a drawer position to an action; positions 0 to 2 put a fragment into the transaction,
     * while 3 and 4 leave it empty and start an activity instead.
     */
    private void selectItem(int position)
    {
        // One transaction is begun for every position and committed at the end, including for
        // positions that add nothing to it.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        switch(position)
        {
            case 0:
                transaction.replace(R.id.content_frame, new MyWordsFragment());
                break;
            case 1:
                transaction.replace(R.id.content_frame, new WordoftheDayFragment());
                break;
            case 2:
                transaction.replace(R.id.content_frame, new RandomWordsFragment());
                break;
            case 3:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case 4:
                //open the publisher's store listing
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                // The market: URI needs an installed app that handles that scheme; when none
                // does, nothing opens.
                mIntent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
                try {
                    startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                }
                break;
            default:
        }
        transaction.commit();
    }

    /**
     * Passes drawer taps to selectItem and then closes the drawer, so the chosen screen appears
     * with the drawer shut.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            selectItem(position);
            mDrawerLayout.closeDrawer(mDrawerList);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Notifications count as on unless the stored preference is false.
        SharedPreferences mySharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (mySharedPref.getBoolean("notifications_new_message", true))
        {
            Intent myAlarmService = new Intent(getApplicationContext(), AlarmReceiver.class);
            // With FLAG_NO_CREATE the call returns null instead of creating a PendingIntent, so a
            // non-null result means a matching AlarmReceiver broadcast with request code 0 already
            // exists.
            boolean alarmUp = (PendingIntent.getBroadcast(getApplicationContext(), 0, myAlarmService, PendingIntent.FLAG_NO_CREATE) != null);

            if (!alarmUp) {
                // Passes the stored HOUR and MINUTE, falling back to 8 and 0 when unset; for
                // example HOUR 20 and MINUTE 30 reach startNotifyAlarms as 20 and 30.
                Constants.startNotifyAlarms(this, mySharedPref.getInt("HOUR", 8), mySharedPref.getInt("MINUTE", 0));
            }
        }

    }

}
