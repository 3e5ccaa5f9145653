/*
 * Drives the main screen through its search box and drawer to check that looked-up words are kept
 * once each, in search order, and that a row of that list leads back to a search. Each test
 * launches MainActivity through AppDriver, types into the static MainActivity.edit_word and
 * presses Enter, then reads what AppDriver.rows returns for the screen.
 */
package brivinex.wordlife;

import static brivinex.wordlife.AppDriver.launch;
import static brivinex.wordlife.AppDriver.openDrawerEntry;
import static brivinex.wordlife.AppDriver.rows;
import static brivinex.wordlife.AppDriver.tapRow;
import static brivinex.wordlife.AppDriver.text;
import static brivinex.wordlife.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brivinex.wordlife.views.activities.MainActivity;
import brivinex.wordlife.views.fragments.WordFragment;

@RunWith(RobolectricTestRunner.class)
public class MyWordsTest {

    /**
     * Setting the text starts nothing by itself: the key-down Enter must be handled, which the
     * assert checks, and the matching key-up follows so the box sees a whole keystroke before
     * AppDriver.idle is called.
     */
    private static void search(String word) throws InterruptedException {
        MainActivity.edit_word.setText(word);
        assertTrue(MainActivity.edit_word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        MainActivity.edit_word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppDriver.idle();
    }

    @Test
    public void searchingSavesEachWordOnceAndShowsItsDefinitions() throws Exception {
        MainActivity activity = launch(null).get();
        search("wonder");
        // Only once the single fragment on screen is a WordFragment do the rows hold the
        // definitions; the next line expects four of them for wonder.
        waitFor("the definitions", () -> activity.getSupportFragmentManager().getFragments().size() == 1
                && activity.getSupportFragmentManager().getFragments().get(0) instanceof WordFragment);
        assertEquals(4, rows(activity).size());
        search("garden");
        rows(activity);
        // A repeat of wonder; the list checked below must still hold it only once.
        search("wonder");
        rows(activity);
        search("");

        openDrawerEntry(activity, 0);
        // The list is in search order, wonder then garden, with the repeated search and the empty
        // one adding nothing.
        assertEquals(Arrays.asList("wonder", "garden"), rows(activity));
        // Tapping the second row puts its word back into the search box.
        tapRow(activity, 1);
        assertEquals("garden", MainActivity.edit_word.getText().toString());
    }

    @Test
    public void myWordsSaysWhenThereAreNone() throws Exception {
        MainActivity activity = launch(null).get();
        search("");
        openDrawerEntry(activity, 0);
        // With nothing ever searched, loading_textView shows this message in place of any rows.
        waitFor("the empty message", () -> text(activity, R.id.loading_textView).equals("No words found"));
    }
}
