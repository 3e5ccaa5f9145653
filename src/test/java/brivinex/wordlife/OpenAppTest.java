/*
 * Checks what MainActivity shows right after AppDriver launches it: with no word, the search box
 * in the action bar, the category spinner and the drawer, and no lookup yet; with a word passed
 * in, that word in the box and its definitions listed at once.
 */
package brivinex.wordlife;

import static brivinex.wordlife.AppDriver.launch;
import static brivinex.wordlife.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brivinex.wordlife.views.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    @Test
    public void opensWithSearchBoxCategoriesAndDrawer() throws Exception {
        MainActivity activity = launch(null).get();
        // The search box sits in the action bar's custom view, and the static
        // MainActivity.edit_word must be that same view object, not a copy.
        assertTrue(activity.getSupportActionBar().getCustomView().findViewById(R.id.edit_word) == MainActivity.edit_word);
        Spinner categories = activity.findViewById(R.id.cat_spinner);
        // Seven categories with Definitions selected first; the drawer below has five entries, led
        // by My Words.
        assertEquals(7, categories.getAdapter().getCount());
        assertEquals("Definitions", categories.getSelectedItem());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(5, drawer.getAdapter().getCount());
        assertEquals("My Words", drawer.getAdapter().getItem(0));
        // an empty box looks nothing up
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void wordExtraFillsTheBoxAndShowsItsDefinitions() throws Exception {
        // launch passes wonder as the word to open with; each of the four expected rows joins a
        // part of speech and its definition with " | ".
        MainActivity activity = launch("wonder").get();
        assertEquals("wonder", MainActivity.edit_word.getText().toString());
        assertEquals(Arrays.asList(
                "noun | A feeling of amazement and admiration caused by something beautiful or unfamiliar.",
                "noun | A thing or a person that causes such a feeling.",
                "verb | To desire or be curious to know something.",
                "adjective | Having remarkable properties or abilities."), rows(activity));
    }
}
