package brivinex.wordlife.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import brivinex.wordlife.R;
import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.ParserAPIs;
import brivinex.wordlife.data.WebRequestQueue;
import brivinex.wordlife.data.WordRepresentation;
import brivinex.wordlife.views.adapters.WordAdapter;

/**
 * A {@link Fragment} that lists the definitions
 * of the given word.
 */
public class WordFragment extends Fragment {


    private TextView tv_loading;
    private ProgressBar pb;
    private ListView word_list;
    private WordAdapter listAdapter;

    /**
     * This is replaced by each parse result, and the adapter is built on it.
     */
    private ArrayList<WordRepresentation> word;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout, container, false);

        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);
        word_list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        String inputWord = getArguments().getString("Word");
        // This asks for up to 20 definitions from the start, with duplicates left out. The word is
        // escaped because it becomes a path segment.
        String URL = Constants.baseURL + "word.json/"
                + Constants.escapeURIPathParam(inputWord)
                + "/definitions?includeDuplicates=false&useCanonical=false&skip=0&limit=20"
                + "&api_key=" + Constants.APIKey;
        getDefinition(URL);
    }

    private void setViewsVisibility(int visibility){
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);
    }

    private void getDefinition(final String url){
        //Check if the word variable has initialized before and has
        // previous data. If so, clear it to prevent mixup.
        if(word != null) {
            word.clear();
        }
        tv_loading.setText("Loading...");
        setViewsVisibility(View.VISIBLE);
        // Create a JsonArrayRequest object to retrieve the definitions
        // of the word.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The progress views are hidden before the result is checked, so neither
                        // outcome leaves the spinner running.
                        setViewsVisibility(View.INVISIBLE);
                        word = ParserAPIs.parseWordRepresentation(response);
                        if(word.size() > 0) {
                            // A new adapter is built for each response rather than updating the
                            // old one.
                            listAdapter = new WordAdapter(getActivity(), word);
                            word_list.setAdapter(listAdapter);
                        }
                        else{
                            tv_loading.setVisibility(View.VISIBLE);
                            tv_loading.setText("There is no definition for this word");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error in getting the response
                // make the textView indicating the error clickable
                tv_loading.setVisibility(View.VISIBLE);
                tv_loading.setText(Html.fromHtml("<a href=#>Could not retrieve data, " +
                        "click to try again..</a>"));

                // call the same method if the user clicks on the textView to possibly retrieve the data
                tv_loading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the error text triggers a reload, because getText() yields the
                        // link's plain text.
                        if(tv_loading.getText().toString().startsWith("Could")){
                            getDefinition(url);
                        }
                    }
                });
                pb.setVisibility(View.INVISIBLE);
            }
        });
        // Each attempt may wait up to 60 seconds. Retry count and backoff keep Volley's defaults.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonArrayRequest.setTag(this);
        //Add this request to the request queue
        WebRequestQueue.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply arriving after the screen is left would find no activity to show it in.
        WebRequestQueue.getInstance().cancelPendingRequests(this);
    }
}
