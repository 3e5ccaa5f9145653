/*
 * Fetches pronunciation entries for the word in the fragment's arguments and lists the "raw"
 * string of each. onCreateView binds the loading text, progress bar and list, and onViewCreated
 * builds the URL and calls getPronounciations, which writes to those views at once. The success
 * listener reads the JSON array into pronunciations and shows a PronounciationAdapter or an
 * empty-result message. The error listener makes the loading text a tap-to-retry link. Pending
 * requests are tagged with the fragment and cancelled in onDestroyView.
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
import org.json.JSONException;
import org.json.JSONObject;

import brivinex.wordlife.R;
import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.WebRequestQueue;
import brivinex.wordlife.views.adapters.PronounciationAdapter;

public class PronounciationFragment extends Fragment{
    private ListView pronunciation_list;
    private ProgressBar pb;
    private TextView tv_loading;
    /**
     * Created here and only cleared afterwards, so it is never null; holds the "raw" strings of
     * the latest response in order.
     */
    private ArrayList<String> pronunciations = new ArrayList<>();
    private PronounciationAdapter listAdapter;

    public PronounciationFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout, container, false);
        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);

        pronunciation_list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String word = getArguments().getString("Word");
        // Requires an arguments bundle holding "Word"; the query sets limit=50 and
        // useCanonical=false.
        String URL = Constants.baseURL + "word.json/"+ Constants.escapeURIPathParam(word)+"/pronunciations?useCanonical=false&limit=50&api_key=" + Constants.APIKey;
        getPronounciations(URL);
    }

    private void setViewsVisibility(int visibility) {
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);
    }

    private void getPronounciations(final String URL) {
        if (pronunciations != null)
            pronunciations.clear();

        // Loading views and text are shown on every call, so a retry after an error brings the
        // spinner back and its link no longer starts another request.
        tv_loading.setText("Loading...");
        setViewsVisibility(View.VISIBLE);
        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                setViewsVisibility(View.INVISIBLE);
                // The try wraps the whole loop, so the first entry lacking a "raw" string ends
                // reading, while entries read before it are kept and shown. Example: with three
                // entries and the second one bad, only the first is listed.
                try {
                    for (int a = 0, total = response.length(); a < total; a++) {
                        JSONObject subJsonObject = response.getJSONObject(a);
                        pronunciations.add( subJsonObject.getString("raw"));
                    }
                } catch (JSONException e) {
                }
                // The empty-result message starts with "Could", so if an earlier error installed
                // the retry listener, tapping this message also starts a new request.
                if (pronunciations.size()>0) {
                    listAdapter = new PronounciationAdapter(getActivity(), pronunciations);
                    pronunciation_list.setAdapter(listAdapter);
                }
                else {
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText("Could not find any pronounciations for this word");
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
                            getPronounciations(URL);
                    }
                });
                pb.setVisibility(View.INVISIBLE);
            }
        });

        // Timeout of 60000 ms with one retry; Volley's multiplier of 1.0 makes the retry's timeout
        // 60000 + 60000 × 1.0 = 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Tagging with this fragment lets onDestroyView cancel the request by the same object.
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
