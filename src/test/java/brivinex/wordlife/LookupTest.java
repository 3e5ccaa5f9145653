/*
 * End-to-end tests that launch MainActivity against the DictionaryApiStub server and reach each
 * lookup screen through the category spinner, the related-words menu or the drawer. The counts and
 * texts asserted here come from that server's answers. Audio is checked through ShadowMediaPlayer,
 * which is told which URLs give a clip of a given length and which throw. Some tests stop and
 * restart the server, so its port stays fixed for the run.
 */
package brivinex.wordlife;

import static brivinex.wordlife.AppDriver.choose;
import static brivinex.wordlife.AppDriver.launch;
import static brivinex.wordlife.AppDriver.loading;
import static brivinex.wordlife.AppDriver.openDrawerEntry;
import static brivinex.wordlife.AppDriver.rows;
import static brivinex.wordlife.AppDriver.tapRow;
import static brivinex.wordlife.AppDriver.text;
import static brivinex.wordlife.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import brivinex.wordlife.data.Constants;
import brivinex.wordlife.views.activities.MainActivity;
import brivinex.wordlife.views.fragments.RandomWordsFragment;
import brivinex.wordlife.views.fragments.RelatedWordsFragment;
import stubs.dictionary.DictionaryApiStub;

/** Each lookup screen, reached through the category spinner or the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    @Test
    public void unknownWordHasNoDefinition() throws Exception {
        // launch passes zzyzx as the Word extra, so the lookup runs at once; the test passes only
        // if the loading text turns into the no-definition message.
        MainActivity activity = launch("zzyzx").get();
        waitFor("the empty message", () -> text(activity, R.id.loading_textView).equals("There is no definition for this word"));
    }

    @Test
    public void examplesShowAtMostFive() throws Exception {
        MainActivity activity = launch("wonder").get();
        // Position 1 of the category spinner opens the examples list.
        choose(activity, 1);
        List<String> rows = rows(activity);
        assertEquals(5, rows.size());
        assertEquals("She gazed at the night sky in wonder.", rows.get(0));
    }

    @Test
    public void relatedWordsOfEveryType() throws Exception {
        MainActivity activity = launch("wonder").get();
        // Position 2 opens related words, which starts on the Synonym type, with ten rows here.
        choose(activity, 2);
        List<String> synonyms = rows(activity);
        assertEquals("Synonym", text(activity, R.id.type));
        assertEquals(10, synonyms.size());
        assertEquals("marvel", synonyms.get(0));

        // The menu is inflated into a RoboMenu only to learn its 16 items' ids and titles; each
        // item is then clicked through the activity, and the type label must follow the title.
        Menu menu = new RoboMenu(activity);
        activity.getMenuInflater().inflate(R.menu.menu_related_words, menu);
        assertEquals(16, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            shadowOf(activity).clickMenuItem(item.getItemId());
            assertEquals(item.getTitle(), text(activity, R.id.type));
            ListView list = AppDriver.list(activity);
            // Each type must end with either a list adapter or a "There are no" message before the
            // next item is clicked.
            waitFor(item.getTitle() + " words", () -> list.getAdapter() != null || loading(activity).getText().toString().startsWith("There are no"));
        }
        // the last item, verb-stem, has none for this word
        assertEquals("There are no other verb-stems for this word", text(activity, R.id.loading_textView));

        // a type picked while the one before is still loading replaces it
        shadowOf(activity).clickMenuItem(R.id.antonym);
        shadowOf(activity).clickMenuItem(R.id.rhyme);
        // settle gives the abandoned antonym reply time to arrive, so the rhyme rows asserted next
        // show that it was not allowed to overwrite them.
        AppDriver.settle();
        assertEquals("Rhyme", text(activity, R.id.type));
        assertEquals(Arrays.asList("ponder", "yonder", "fonder", "squander"), rows(activity));
        // Tapping a related word puts it into the static MainActivity.edit_word search field.
        tapRow(activity, 1);
        assertEquals("yonder", MainActivity.edit_word.getText().toString());
    }

    @Test
    public void audioRowsPlayTheirFile() throws Exception {
        MainActivity activity = launch("wonder").get();
        // Position 3 opens audio, where each row holds a label and a Play button.
        choose(activity, 3);
        assertEquals(Arrays.asList("Voice 0 | Play", "Voice 1 | Play"), rows(activity));
        // The clip URL is the base address with v4/ removed, plus audio/wonder-0.mp3;
        // ShadowMediaPlayer gets a 2000 ms clip at that address.
        String url = Constants.baseURL.replace("v4/", "") + "audio/wonder-0.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ListView list = AppDriver.list(activity);
        // Child views exist only after layout, so the test waits until both rows are laid out
        // before looking inside them.
        waitFor("the rows laid out", () -> list.getChildCount() == 2);
        SeekBar bar = list.getChildAt(0).findViewById(R.id.seek_bar);
        ((Button) list.getChildAt(0).findViewById(R.id.play_button)).performClick();
        // 550 ms of looper time lets playback and the seek bar updates run, so the bar's max must
        // equal the clip's 2000 ms and its progress must have passed 400.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        assertEquals(2000, bar.getMax());
        assertTrue("bar follows playback: " + bar.getProgress(), bar.getProgress() >= 400);
    }

    @Test
    public void eachClipIsReleasedWhenReplacedOrDoneAndAnUnreachableOneIsSkipped() throws Exception {
        MainActivity activity = launch("wonder").get();
        choose(activity, 3);
        rows(activity);
        String audio = Constants.baseURL.replace("v4/", "") + "audio/wonder-";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio + "0.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Clip 1 throws an IOException when it is set as a player's source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio + "1.mp3"), new IOException("unreachable"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded in order, so players 0, 1 and 2 are
        // the first play, the replay and clip 1.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ListView list = AppDriver.list(activity);
        waitFor("the rows laid out", () -> list.getChildCount() == 2);
        Button first = list.getChildAt(0).findViewById(R.id.play_button);
        first.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A second click while clip 0 plays must release the first player at once, moving it to
        // END.
        first.performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // 2500 ms outlasts the 2000 ms clip, so the replaying player must be released when it
        // completes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        ((Button) list.getChildAt(1).findViewById(R.id.play_button)).performClick();
        AppDriver.idle();
        // The player for the failing clip must be released after a single idle as well.
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
    }

    @Test
    public void syllablesBoldTheStressAndNameTheCount() throws Exception {
        MainActivity activity = launch("wonder").get();
        // Position 4 opens syllables, joined by hyphens, with bold on only the stressed "won",
        // characters 0 to 3.
        choose(activity, 4);
        waitFor("the syllables", () -> text(activity, R.id.syllable).length() > 0);
        TextView syllable = activity.findViewById(R.id.syllable);
        assertEquals("won-der", syllable.getText().toString());
        StyleSpan[] bold = ((Spanned) syllable.getText()).getSpans(0, syllable.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, ((Spanned) syllable.getText()).getSpanStart(bold[0]));
        assertEquals(3, ((Spanned) syllable.getText()).getSpanEnd(bold[0]));
        assertEquals("This is a disyllabic word", text(activity, R.id.syllabletype));
    }

    @Test
    public void phrasesShowTheirScores() throws Exception {
        MainActivity activity = launch("wonder").get();
        // Position 5 opens phrases; each row joins the two words and then puts mi and wlmi on
        // lines of their own.
        choose(activity, 5);
        List<String> rows = rows(activity);
        assertEquals(3, rows.size());
        assertEquals("no wonder\nmi= 7.41\nwlmi=12.9", rows.get(0));
    }

    @Test
    public void pronunciations() throws Exception {
        MainActivity activity = launch("wonder").get();
        choose(activity, 6);
        // Position 6 opens pronunciations, with one row for each form returned.
        assertEquals(Arrays.asList("(wŭn′dər)", "W AH1 N D ER0"), rows(activity));
    }

    @Test
    public void wordOfTheDayStepsByDay() throws Exception {
        MainActivity activity = launch(null).get();
        // launch(null) sends no Word extra, and drawer entry 1 opens the word of the day.
        openDrawerEntry(activity, 1);
        Calendar today = Calendar.getInstance();
        // The date label is the month name, the two-digit day and then the year after a comma,
        // built from the device clock.
        assertEquals(Constants.getMonth(today.get(Calendar.MONTH)) + " " + Constants.getMon_Day_Val(today.get(Calendar.DAY_OF_MONTH))
                + ", " + today.get(Calendar.YEAR), text(activity, R.id.date_text));
        waitFor("today's word", () -> text(activity, R.id.wordofday).length() > 0);
        String todays = text(activity, R.id.wordofday);

        // back steps one day earlier, which must show a different word and yesterday's month and
        // day.
        activity.findViewById(R.id.back).performClick();
        waitFor("yesterday's word", () -> text(activity, R.id.wordofday).length() > 0);
        assertNotEquals(todays, text(activity, R.id.wordofday));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(text(activity, R.id.date_text).startsWith(Constants.getMonth(yesterday.get(Calendar.MONTH)) + " "
                + Constants.getMon_Day_Val(yesterday.get(Calendar.DAY_OF_MONTH))));

        // forward returns to today's word, and tapping that word copies it into the search field.
        activity.findViewById(R.id.forward).performClick();
        waitFor("today's word again", () -> text(activity, R.id.wordofday).equals(todays));
        activity.findViewById(R.id.wordofday).performClick();
        assertEquals(todays, MainActivity.edit_word.getText().toString());
    }

    @Test
    public void randomWords() throws Exception {
        MainActivity activity = launch(null).get();
        // Drawer entry 2 lists fifteen random words of at least five letters each, and tapping one
        // fills the search field with it.
        openDrawerEntry(activity, 2);
        List<String> words = rows(activity);
        assertEquals(15, words.size());
        for (String word : words)
            assertTrue(word, word.length() >= 5);
        tapRow(activity, 3);
        assertEquals(words.get(3), MainActivity.edit_word.getText().toString());
    }

    @Test
    public void leavingAScreenBeforeItsReplyArrives() throws Exception {
        MainActivity activity = launch("wonder").get();
        rows(activity);
        FragmentManager fragments = activity.getSupportFragmentManager();
        Spinner spinner = activity.findViewById(R.id.cat_spinner);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The listener is called directly so that each screen is left before its request can be
        // answered: first related words, then random words, then back to definitions.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
        // executePendingTransactions applies the fragment swap at once, so the next line sees the
        // new fragment.
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof RelatedWordsFragment);
        shadowOf(drawer).performItemClick(2);
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof RandomWordsFragment);
        shadowOf(drawer).performItemClick(0);
        fragments.executePendingTransactions();
        // settle lets the abandoned replies arrive; the test requires that they do not fail and
        // that the screen ends on "No words found".
        AppDriver.settle();
        assertEquals("No words found", text(activity, R.id.loading_textView));
    }

    @Test
    public void failedLookupOffersARetry() throws Exception {
        MainActivity activity = launch("wonder").get();
        rows(activity);
        // The port is kept so the server can be started again at the same address, because
        // Constants.baseURL stays fixed for the rest of the run.
        int port = java.net.URI.create(Constants.baseURL).getPort();
        // With the server stopped, the examples request fails and the screen offers a retry.
        AppDriver.stub.stop();
        try {
            choose(activity, 1);
            waitFor("the error", () -> text(activity, R.id.loading_textView).equals("Could not retrieve data, click to try again.."));
        } finally {
            // Restarted in finally so that later tests in the run still reach a server even when
            // the wait fails.
            AppDriver.stub = DictionaryApiStub.start(port);
        }
        // Clicking the error text retries the examples lookup, which now returns the five rows.
        loading(activity).performClick();
        assertEquals(5, rows(activity).size());
    }
}
