/*
 * Turns the dictionary API's JSON answers into lists of the data classes, with one static method
 * per answer shape. Each method walks the entries by index with optJSONObject, so an entry that is
 * not an object is skipped instead of throwing. Only entries that carry the key a row is shown by
 * are kept. Other fields are read with optString, which gives an empty string when the key is
 * absent, and mi and wlmi default to 0.
 */
package brivinex.wordlife.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the dictionary web API's answers. An entry without the text it is shown by is left out;
 * other missing fields read as empty.
 */
public class ParserAPIs {

    public static ArrayList<WordRepresentation> parseWordRepresentation(JSONArray response) {
        ArrayList<WordRepresentation> definitions = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject object = response.optJSONObject(i);
            // An entry with only partOfSpeech is dropped, while one with only text is kept with an
            // empty part of speech, as DataRulesTest checks.
            if (object != null && object.has("text"))
                definitions.add(new WordRepresentation(object.optString("partOfSpeech"), object.optString("text")));
        }
        return definitions;
    }

    public static ArrayList<ExampleRepresentation> parseExamples(JSONObject response) {
        ArrayList<ExampleRepresentation> examples = new ArrayList<>();
        JSONArray array = response.optJSONArray("examples");
        // A missing examples array ends the loop before its first pass, so an answer of {} gives
        // an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null && object.has("text"))
                examples.add(new ExampleRepresentation(object.optString("text")));
        }
        return examples;
    }

    public static ArrayList<SyllableRepresentation> parseSyllable(JSONArray response) {
        ArrayList<SyllableRepresentation> syllables = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject object = response.optJSONObject(i);
            if (object != null && object.has("text"))
                syllables.add(new SyllableRepresentation(object.optString("text"), object.optString("type")));
        }
        return syllables;
    }

    public static ArrayList<PhrasesRepresentation> parsePhrases(JSONArray response) {
        ArrayList<PhrasesRepresentation> phrases = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject object = response.optJSONObject(i);
            // A phrase needs both words: {"gram1":"alone"} is left out, but missing scores are not
            // a reason to drop an entry.
            if (object != null && object.has("gram1") && object.has("gram2"))
                phrases.add(new PhrasesRepresentation(object.optString("gram1"), object.optString("gram2"),
                        object.optDouble("mi", 0), object.optDouble("wlmi", 0)));
        }
        return phrases;
    }
}
