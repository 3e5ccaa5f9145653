/*
 * Robolectric unit tests for ParserAPIs and the Constants helpers, fed with literal JSON and
 * strings instead of network replies.
 */
package brivinex.wordlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.ParserAPIs;
import brivinex.wordlife.data.PhrasesRepresentation;
import brivinex.wordlife.data.SyllableRepresentation;
import brivinex.wordlife.data.WordRepresentation;

/** The rules the lookups rest on: reading the API's answers, and the URL and date helpers. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /** Constants reads the API's address once, so the stand-in's must be set first. */
    @Before
    public void pointAtTheStandIn() throws Exception {
        AppDriver.useStub();
    }

    @Test
    public void parsersReadTheShapesAndSkipEntriesWithoutText() throws Exception {
        // The second entry lacks text and is dropped, so index 1 is the bare third entry, whose
        // missing partOfSpeech reads as an empty string.
        List<WordRepresentation> definitions = ParserAPIs.parseWordRepresentation(new JSONArray(
                "[{\"partOfSpeech\":\"noun\",\"text\":\"a <i>feeling</i>\"},{\"partOfSpeech\":\"verb\"},{\"text\":\"bare\"}]"));
        assertEquals(2, definitions.size());
        assertEquals("noun", definitions.get(0).getPartOfSpeech());
        assertEquals("a <i>feeling</i>", definitions.get(0).getText());
        assertEquals("", definitions.get(1).getPartOfSpeech());

        // The entry with only a year has no text and is skipped, and an answer without an examples
        // array gives an empty list.
        assertEquals(1, ParserAPIs.parseExamples(new JSONObject("{\"examples\":[{\"text\":\"One.\"},{\"year\":1999}]}")).size());
        assertTrue(ParserAPIs.parseExamples(new JSONObject("{}")).isEmpty());

        // Extra keys such as seq are ignored; der has no type, so its stress reads as an empty
        // string.
        List<SyllableRepresentation> syllables = ParserAPIs.parseSyllable(new JSONArray(
                "[{\"text\":\"won\",\"type\":\"stress\",\"seq\":0},{\"text\":\"der\",\"seq\":1}]"));
        assertEquals("stress", syllables.get(0).getStress());
        assertEquals("der", syllables.get(1).getWord());
        assertEquals("", syllables.get(1).getStress());

        // alone lacks gram2 and is dropped; the delta of 0 requires the scores to come back
        // exactly as written.
        List<PhrasesRepresentation> phrases = ParserAPIs.parsePhrases(new JSONArray(
                "[{\"gram1\":\"take\",\"gram2\":\"off\",\"mi\":3.2,\"wlmi\":1.5},{\"gram1\":\"alone\"}]"));
        assertEquals(1, phrases.size());
        assertEquals("off", phrases.get(0).getGram2());
        assertEquals(3.2, phrases.get(0).getMi(), 0);
        assertEquals(1.5, phrases.get(0).getWlmi(), 0);
    }

    @Test
    public void aWordIsOnePathSegment() {
        // URLEncoder turns the space into +, which escapeURIPathParam rewrites as %20, and the
        // slash becomes %2F, so a word never splits the path.
        assertEquals("ice%20cream", Constants.escapeURIPathParam("ice cream"));
        assertEquals("and%2For", Constants.escapeURIPathParam("and/or"));
    }

    @Test
    public void datesUseTwoDigitsAndMonthNames() {
        // Single digits gain a leading zero, two digits are kept as they are, and months count
        // from 0, as Calendar.MONTH does.
        assertEquals("03", Constants.getMon_Day_Val(3));
        assertEquals("12", Constants.getMon_Day_Val(12));
        assertEquals("January", Constants.getMonth(0));
    }
}
