/*
 * Fetches the hyphenation of the word passed in the "Word" argument and shows it as dash-joined
 * syllables, stressed ones in bold, plus a line calling the word monosyllabic, disyllabic,
 * trisyllabic or polysyllabic by its syllable count. onViewCreated builds the URL and calls
 * getSyllable, whose Volley callbacks parse the reply with ParserAPIs.parseSyllable into the word
 * field and either render it or show a no-data message. On a network error a click-to-retry link
 * repeats the same request.
 */
package brivinex.wordlife.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;

import brivinex.wordlife.R;
import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.ParserAPIs;
import brivinex.wordlife.data.SyllableRepresentation;
import brivinex.wordlife.data.WebRequestQueue;

/**
 * A {@link Fragment} that shows the syllables of the given word,
 * with the stressed ones in bold.
 */
public class SyllableFragment extends Fragment {


    private TextView tv_loading, syllable, type;
    private ProgressBar pb;

    /**
     * Replaced by each parsed reply; getSyllable clears the previous list before a new request.
     */
    private ArrayList<SyllableRepresentation> word;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.syllable_layout, container, false);

        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);
        syllable = view.findViewById(R.id.syllable);
        type = view.findViewById(R.id.syllabletype);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        String inputWord = getArguments().getString("Word");
        // limit=20 asks for at most twenty parts, and the word goes through escapeURIPathParam
        // before it is placed in the path.
        String URL = Constants.baseURL + "word.json/"
                + Constants.escapeURIPathParam(inputWord)
                + "/hyphenation?useCanonical=false&limit=20"
                + "&api_key=" + Constants.APIKey;
        getSyllable(URL);
    }

    private void setViewsVisibility(int visibility){
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);
    }

    private void getSyllable(final String url){
        //Check if the word variable has initialized before and has
        // previous data. If so, clear it to prevent mixup.
        if(word != null) {
            word.clear();
        }
        tv_loading.setText("Loading...");
        setViewsVisibility(View.VISIBLE);
        // Create a JsonArrayRequest object to retrieve the syllables
        // of the word.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        setViewsVisibility(View.INVISIBLE);
                        word = ParserAPIs.parseSyllable(response);
                        if(word.size() > 0) {
                            String syllables = "";
                            for (int i = 0; i < word.size(); i++) {
                                // Only a stress value equal to "stress" gets bold; every part,
                                // bold or not, is followed by a dash.
                                if(word.get(i).getStress().equals("stress")) {
                                    syllables += "<b>" + word.get(i).getWord() + "</b>-";
                                }
                                else{
                                    syllables += word.get(i).getWord() + "-";
                                }
                            }
                            // Drops the trailing dash: stressed won and plain der build
                            // "<b>won</b>-der-", shown as a bold won followed by -der.
                            syllable.setText(Html.fromHtml(syllables.substring(0, syllables.length()- 1)));
                            // The part count picks the label, so two parts give "This is a
                            // <b>disyllabic</b> word".
                            String syllabletype = "This is a <b>" + getSyllableType(word.size())
                                    + "</b> word";
                            type.setText(Html.fromHtml(syllabletype));
                        }
                        else{
                            // setViewsVisibility hid the text above, so it is shown again for the
                            // message.
                            tv_loading.setVisibility(View.VISIBLE);
                            tv_loading.setText("There is no syllable info for this word");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error in getting the response
                // make the textView indicating the error clickable
                tv_loading.setVisibility(View.VISIBLE);
                // Rendered as a link so it looks tappable; the click listener below does the
                // retry.
                tv_loading.setText(Html.fromHtml("<a href=#>Could not retrieve data, " +
                        "click to try again..</a>"));

                // call the same method if the user clicks on the textView to possibly retrieve the data
                tv_loading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener stays attached after later loads, so the text check limits
                        // retries to while the error text is showing.
                        if(tv_loading.getText().toString().startsWith("Could")){
                            getSyllable(url);
                        }
                    }
                });
                pb.setVisibility(View.INVISIBLE);
            }
        });
        // The first attempt may take 60000 ms; retry count and backoff use Volley's defaults.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Add this request to the request queue
        WebRequestQueue.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Maps a syllable count to its label: 1 gives monosyllabic, 3 trisyllabic, 4 and above
     * polysyllabic through case 4 or the default branch, and 0 or a negative count monosyllabic.
     */
    private String getSyllableType(int number){
        switch (number){
            case 0:
                return "monosyllabic";
            case 1:
                return "monosyllabic";
            case 2:
                return "disyllabic";
            case 3:
                return "trisyllabic";
            case 4:
                return "polysyllabic";
            default:
                // words with more than four syllables are polysyllabic too
                return number > 4 ? "polysyllabic" : "monosyllabic";
        }
    }
}
