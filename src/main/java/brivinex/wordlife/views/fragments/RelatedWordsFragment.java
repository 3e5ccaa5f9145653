/*
 * Shows up to ten words related to the word passed in the "Word" argument, fetched as JSON from
 * the word service and listed in a ListView under a header naming the relationship. onViewCreated
 * loads synonyms first. Each options-menu choice sets type, the header and a URL that differs only
 * in relationshipTypes, then calls getRelatedWords. getRelatedWords cancels the request still
 * pending for this fragment, clears the shared words list, shows the loading views and queues a
 * Volley request. Its callbacks fill the list, show a per-type empty message from setErrorMessage,
 * or offer a click-to-retry link, and onDestroyView cancels pending requests once the views are
 * gone.
 */
package brivinex.wordlife.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import brivinex.wordlife.R;
import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.WebRequestQueue;
import brivinex.wordlife.views.activities.MainActivity;

/**
 * A {@link Fragment} that lists words related to the given word,
 * by the relationship type chosen from the options menu.
 */
public class RelatedWordsFragment extends Fragment {

    //declare instance variables
    private TextView tv_loading, header;
    private ProgressBar pb;
    private ListView word_list;
    /**
     * The word being looked up, read once from the arguments in onViewCreated and reused by every
     * menu choice to rebuild its URL, so the menu handlers rely on it being set by then.
     */
    private String word;

    //array of words to be displayed on the listview
    private ArrayList<String> words = new ArrayList<>();

    // variable that keeps the type of related-words to be displayed
    // default is the synonym.
    // 0 = synonym, 1 = antonym, 2 = variant, 3 = equivalent,
    // 4 = cross-reference, 5 = related-word, 6 = rhyme
    // 7 = form, 8 = Etymologically-Related-Term, 9 = hypernym,
    // 10 = hyponym, 11 = inflected-form, 12 = primary,
    // 13 = same-context, 14 = verb-form, 15 = verb-stem.
    private int type = 0;

    /**
     * Inflates the header-list layout and keeps the four views that later methods update; the
     * request is started in onViewCreated, once these references exist, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //Create a view based on the a list layout
        View view = inflater.inflate(R.layout.list_layout_header,container, false);
        //get the instance references to the views.
        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);
        word_list = view.findViewById(R.id.list);
        header = view.findViewById(R.id.type);
        return view;
    }

    @Override
    public void onCreate(Bundle si){
        super.onCreate(si);
        // Without this call the host never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment, so the relationship menu would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View v, Bundle si){
        // The fragment must be created with arguments holding "Word"; the string stored here feeds
        // every URL built in this class.
        word = getArguments().getString("Word");

        //construct the URL with the respective parameters
        String url = Constants.baseURL + "word.json/"
                + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                + "&relationshipTypes=" + "synonym" + "&limitPerRelationshipType=10"
                + "&api_key=" + Constants.APIKey;
        // Matches the default type of 0, so the header and any empty message both speak of
        // synonyms until the user picks from the menu.
        header.setText("Synonym");
        // Pass the url to a method to retrieve data
        getRelatedWords(url);

        // respond to onclick events in the listview
        word_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            // position indexes the same words list the ArrayAdapter was built on, so the tapped
            // row's text is the string copied into the search field.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                //put the selected word into the search field and show the keyboard
                MainActivity.edit_word.setText(words.get(position));
                // Focus goes to the field before the keyboard is forced open with SHOW_FORCED, so
                // typing lands in the field that now holds the chosen word.
                MainActivity.edit_word.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    /*
     * set the progress bar and textview visibility
     */
    private void setViewsVisibility(int visibility){
        // The loading text and progress bar always switch together here; callers that need only
        // the message re-show tv_loading afterwards.
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);
    }

    /**
     * method to get related-words.
     *
     * @param url url.
     */
    private void getRelatedWords(final String url){
        // A reply still due for the type chosen before is dropped, so it can't fill this list.
        WebRequestQueue.getInstance().cancelPendingRequests(this);
        // remove any previous retrieved words
        if(words != null) {
            // words is the list the current ArrayAdapter wraps, so clearing it empties the old
            // rows; it is allocated at declaration and reused for every request.
            words.clear();
        }
        // Detaching the adapter keeps the list blank while loading, and a reply with no words
        // leaves it detached so only the message shows.
        word_list.setAdapter(null);
        setViewsVisibility(View.VISIBLE);
        // Replaces any earlier error or empty message, which also makes the retry click guard
        // below do nothing while a request is loading.
        tv_loading.setText("Loading...");

        // create the JsonArrayRequest object and pass the url.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Upon a successful response, get the data and parse it.
                        setViewsVisibility(View.INVISIBLE);
                        try {
                            // get the array of Strings and add them into the words array.
                            for(int i = 0; i < response.length(); i++){
                                // Each element of the reply is read as an object with a "words"
                                // array; a missing key or a non-object element throws
                                // JSONException and ends in the catch below. For example
                                // [{"words":["big","large"]}] gives words = [big, large].
                                JSONArray jArray = response.getJSONObject(i).getJSONArray("words");
                                for(int j = 0; j < jArray.length(); j++){
                                    // Inserting at index j keeps each group in its own order but
                                    // places a later group ahead of earlier ones: groups [a, b]
                                    // then [c] give [c, a, b].
                                    words.add(j, jArray.getString(j));
                                }
                            }
                            // add the words to the listviews if there are any
                            if (words.size() > 0) {
                                // The adapter is given the words list itself, which is why
                                // getRelatedWords clears that list and drops the adapter before
                                // each new request.
                                word_list.setAdapter(new ArrayAdapter<>(getActivity(),
                                        android.R.layout.simple_list_item_1, android.R.id.text1, words));
                            }
                            // otherwise, a message instead
                            else {
                                // setViewsVisibility hid the text above, so it is shown again to
                                // carry the message chosen by type.
                                tv_loading.setVisibility(View.VISIBLE);
                                setErrorMessage();
                            }
                        }
                        catch (JSONException e){
                            // in case of any json errors.
                            tv_loading.setVisibility(View.VISIBLE);
                            // Words parsed before the failure stay in the list, but no adapter is
                            // set, so nothing of a partial reply is shown.
                            tv_loading.setText("Could not retrieve data");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error in getting the response
                // make the textView indicating the error clickable
                tv_loading.setVisibility(View.VISIBLE);
                // Rendered as a link so the message looks tappable; the tap is handled by the
                // click listener set just below, not by the href.
                tv_loading.setText(Html.fromHtml("<a href=#>Could not retrieve data, " +
                        "click to try again..</a>"));

                // call the same method if the user clicks on the textView to possibly retrieve the data
                tv_loading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener stays attached after this, so the text check limits retries
                        // to error texts; "Loading..." and the empty messages do not start with
                        // "Could", though the JSON failure text does.
                        if(tv_loading.getText().toString().startsWith("Could")){
                            // Retries with the URL captured by this request, so the relationship
                            // type in force when it failed is fetched again.
                            getRelatedWords(url);
                        }
                    }
                });
                // Only the progress bar is hidden; the text stays visible to carry the retry link.
                pb.setVisibility(View.INVISIBLE);
            }

        });
        // Allows 60000 ms for the first attempt, with Volley's default retry count and backoff
        // multiplier for later ones.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged with this fragment, the same object passed to cancelPendingRequests at the start
        // of this method and in onDestroyView.
        jsonArrayRequest.setTag(this);
        //add this request to the request queue
        WebRequestQueue.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Picks the empty-result message from type, which the menu handlers set before each request; a
     * type outside 0 to 15 matches no case and leaves the text as getRelatedWords set it,
     * "Loading...".
     */
    private void setErrorMessage(){
        switch (type){
            case 0:
                tv_loading.setText("There are no synonyms for this word");
                break;
            case 1:
                tv_loading.setText("There are no antonyms for this word");
                break;
            case 2:
                tv_loading.setText("There are no variants for this word");
                break;
            case 3:
                tv_loading.setText("There are no equivalents for this word");
                break;
            case 4:
                tv_loading.setText("There are no cross-references for this word");
                break;
            case 5:
                tv_loading.setText("There are no related-words for this word");
                break;
            case 6:
                tv_loading.setText("There are no words which rhyme with this word");
                break;
            case 7:
                tv_loading.setText("There are no other forms for this word");
                break;
            case 8:
                tv_loading.setText("There are no Etymologically-Related-Terms for this word");
                break;
            case 9:
                tv_loading.setText("There are no hypernyms for this word");
                break;
            case 10:
                tv_loading.setText("There are no hyponyms for this word");
                break;
            case 11:
                tv_loading.setText("There are no inflected-forms for this word");
                break;
            case 12:
                tv_loading.setText("There are no primary for this word");
                break;
            case 13:
                tv_loading.setText("There are no other same-context words for this word");
                break;
            case 14:
                tv_loading.setText("There are no other verb-contexts for this word");
                break;
            case 15:
                tv_loading.setText("There are no other verb-stems for this word");
                break;
        }
    }

    /**
     * Adds the relationship choices from menu_related_words; this runs only because onCreate
     * enabled the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_related_words, menu);
    }

    /**
     * Each case records the type read by setErrorMessage, builds a URL that differs from the
     * others only in relationshipTypes, sets the header and starts a new request, which cancels
     * the one before. For example choosing rhyme sets type 6, requests relationshipTypes=rhyme
     * and, if no words come back, shows the rhyme message. Unmatched ids change nothing here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.antonym:
                type = 1;
                String url = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "antonym" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Antonym");
                getRelatedWords(url);
                break;
            case R.id.crossreference:
                type = 4;
                String url1 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "cross-reference" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Cross-Reference");
                getRelatedWords(url1);
                break;
            case R.id.equivalent:
                type = 3;
                String url2 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "equivalent" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Equivalent");
                getRelatedWords(url2);
                break;
            case R.id.etymologicallyrelatedterm:
                type = 8;
                String url3 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "etymologically-related-term" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Etymologically-Related-Term");
                getRelatedWords(url3);
                break;
            case R.id.form:
                type = 7;
                String url4 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "form" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Form");
                getRelatedWords(url4);
                break;
            case R.id.hypernym:
                type = 9;
                String url5 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "hypernym" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Hypernym");
                getRelatedWords(url5);
                break;
            case R.id.hyponym:
                type = 10;
                String url6 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "hyponym" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Hyponym");
                getRelatedWords(url6);
                break;
            case R.id.inflectedform:
                type = 11;
                String url7 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "inflected-form" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Inflected-Form");
                getRelatedWords(url7);
                break;
            case R.id.primary:
                type = 12;
                String url8 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "primary" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Primary");
                getRelatedWords(url8);
                break;
            case R.id.relatedword:
                type = 5;
                String url9 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "related-word" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Related-Word");
                getRelatedWords(url9);
                break;
            case R.id.rhyme:
                type = 6;
                String url10 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "rhyme" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Rhyme");
                getRelatedWords(url10);
                break;
            case R.id.samecontext:
                type = 13;
                String url11 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "same-context" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Same-Context");
                getRelatedWords(url11);
                break;
            case R.id.synonym:
                type = 0;
                String url12 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "synonym" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Synonym");
                getRelatedWords(url12);
                break;
            case R.id.variant:
                type = 2;
                String url13 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "variant" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Variant");
                getRelatedWords(url13);
                break;
            case R.id.verb_form:
                type = 14;
                String url14 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "verb-form" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Verb-Form");
                getRelatedWords(url14);
                break;
            case R.id.verb_stem:
                type = 15;
                String url15 = Constants.baseURL + "word.json/"
                        + Constants.escapeURIPathParam(word) +  "/relatedWords?" + "useCanonical=false"
                        + "&relationshipTypes=" + "verb-stem" + "&limitPerRelationshipType=10"
                        + "&api_key=" + Constants.APIKey;
                header.setText("Verb-Stem");
                getRelatedWords(url15);
                break;
        }
        // The superclass result is returned for every item, whether a case above handled it or
        // not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply arriving after the screen is left would find no activity to show it in.
        WebRequestQueue.getInstance().cancelPendingRequests(this);
    }
}
