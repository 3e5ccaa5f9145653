/*
 * Fetches up to ten phrases for the word in the fragment's arguments and lists them. onCreateView
 * binds the loading text, progress bar and list, and onViewCreated builds the URL and calls
 * getDefinition, which uses those views immediately. The success listener passes the JSON array to
 * ParserAPIs.parsePhrases and shows a PhrasesAdapter or an empty-result message. The error
 * listener offers a tap-to-retry link that reuses the same URL. Requests are tagged with the
 * fragment and cancelled in onDestroyView.
 */
package brivinex.wordlife.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import brivinex.wordlife.data.PhrasesRepresentation;
import brivinex.wordlife.data.WebRequestQueue;
import brivinex.wordlife.views.adapters.PhrasesAdapter;

public class PhrasesFragment extends Fragment{
    private TextView tv_loading;
    private ProgressBar pb;
    private ListView phrases_list;
    private PhrasesAdapter listAdapter;
    /**
     * Null until the first response; replaced by each ParserAPIs.parsePhrases result.
     */
    private ArrayList<PhrasesRepresentation> phrases;

    public PhrasesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout, container, false);
        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);

        phrases_list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String word = getArguments().getString("Word");
        // Query sets limit=10, wlmi=0 and useCanonical=false; the arguments bundle must hold
        // "Word".
        String URL = Constants.baseURL + "word.json/"+ Constants.escapeURIPathParam(word)+"/phrases?limit=10&wlmi=0&useCanonical=false&api_key=" + Constants.APIKey;
        getDefinition(URL);
    }

    private void setViewsVisibility(int visibility) {
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);
    }

    /**
     * Fetches the JSON array at URL and hands it whole to ParserAPIs.parsePhrases; the same URL is
     * captured by the retry listener.
     */
    private void getDefinition(final String URL) {
        // The null check covers the first call, when no response has assigned phrases yet.
        if (phrases != null)
            phrases.clear();

        // Loading views and text are shown on every call, so a retry after an error brings the
        // spinner back and its link no longer starts another request.
        tv_loading.setText("Loading...");
        setViewsVisibility(View.VISIBLE);
        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                setViewsVisibility(View.INVISIBLE);
                // Each response replaces the list rather than adding to it, so entries from an
                // earlier response are never shown alongside new ones.
                phrases = ParserAPIs.parsePhrases(response);
                if (phrases.size()>0) {
                    listAdapter = new PhrasesAdapter(getActivity(), phrases);
                    phrases_list.setAdapter(listAdapter);
                }
                else {
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText("No bi-gram phrases for this word");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tv_loading.setVisibility(View.VISIBLE);
                tv_loading.setText(Html.fromHtml("<a href=#>Could not retrieve data, click to try again..</a>"));
                tv_loading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tv_loading.getText().toString().startsWith("Could"))
                            getDefinition(URL);
                    }
                });
                pb.setVisibility(View.INVISIBLE);
            }
        });

        // Timeout of 60000 ms with one retry; with multiplier 1.0, Volley lets the retry run up to
        // 60000 + 60000 × 1.0 = 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The fragment itself is the tag, matching the argument given to cancelPendingRequests in
        // onDestroyView.
        request.setTag(this);
        WebRequestQueue.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply arriving after the screen is left would find no activity to show it in.
        WebRequestQueue.getInstance().cancelPendingRequests(this);
    }
}
