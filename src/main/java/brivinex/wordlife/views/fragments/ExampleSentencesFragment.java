/*
 * Fetches up to five example sentences for the word in the fragment's arguments and lists them.
 * onCreateView binds the loading text, progress bar and list, and onViewCreated builds the request
 * URL and calls getExamples, which writes to those views straight away. The success listener hands
 * the whole JSON object to ParserAPIs.parseExamples and shows either an ExamplesAdapter or an
 * empty-result message. The error listener turns the loading text into a tap-to-retry link.
 * Requests carry the fragment as their tag, so onDestroyView can cancel them.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONObject;

import brivinex.wordlife.R;
import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.ExampleRepresentation;
import brivinex.wordlife.data.ParserAPIs;
import brivinex.wordlife.data.WebRequestQueue;
import brivinex.wordlife.views.adapters.ExamplesAdapter;

public class ExampleSentencesFragment extends Fragment {
    private ListView example_list;
    private ProgressBar pb;
    private TextView tv_loading;
    /**
     * Null until the first response arrives; each response replaces it with the list
     * ParserAPIs.parseExamples returns rather than refilling it.
     */
    private ArrayList<ExampleRepresentation> example;
    private ExamplesAdapter listAdapter;

    public ExampleSentencesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout, container, false);
        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);
        example_list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String word = getArguments().getString("Word");
        // Requires an arguments bundle holding "Word"; the query sets skip=0, limit=5 and
        // includeDuplicates=false.
        String URL = Constants.baseURL + "word.json/"+ Constants.escapeURIPathParam(word)+"/examples?includeDuplicates=false&useCanonical=false&skip=0&limit=5&api_key=" + Constants.APIKey;
        getExamples(URL);
    }

    private void setViewsVisibility(int visibility) {
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);
    }

    private void getExamples(final String URL) {
        // The null check covers a call made before any response has arrived, when example has not
        // been assigned yet.
        if (example!=null)
            example.clear();
        tv_loading.setText("Loading...");
        setViewsVisibility(View.VISIBLE);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setViewsVisibility(View.INVISIBLE);
                // This request reads a JSON object rather than an array, and all field extraction
                // is left to the parser.
                example = ParserAPIs.parseExamples(response);
                if (example.size()>0) {
                    listAdapter = new ExamplesAdapter(getActivity(), example);
                    example_list.setAdapter(listAdapter);
                }
                else{
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText("Cannot find any example sentences for this word");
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
                        // Only a "Could..." text triggers the retry. Since getExamples first sets
                        // "Loading...", repeated taps while a retry is pending start nothing.
                        if (tv_loading.getText().toString().startsWith("Could"))
                            getExamples(URL);
                    }
                });
                pb.setVisibility(View.INVISIBLE);
            }
        });

        // Timeout of 60000 ms with one retry; Volley's backoff multiplier of 1.0 lets the retry
        // wait up to 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Tagging with this fragment matches the object given to cancelPendingRequests in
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
