/*
 * Shows a list of audio file URLs for the word in the fragment's arguments, read from a JSON array
 * fetched over the network. onCreateView binds the loading text, progress bar and list, and
 * onViewCreated then calls getAudio, which writes to those views at once. getAudio resets urls,
 * shows the loading views and queues a Volley request. Its success listener fills urls and sets an
 * AudioAdapter, and its error listener turns the loading text into a tap-to-retry link.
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
import brivinex.wordlife.views.adapters.AudioAdapter;

public class AudioFragment extends Fragment {
    private ListView audio_list;
    private ProgressBar pb;
    private TextView tv_loading;
    /**
     * Holds the fileUrl strings of the latest response in response order; it is created here and
     * only cleared afterwards, so it is non-null whenever getAudio runs.
     */
    private ArrayList<String> urls = new ArrayList<>();

    public AudioFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout, container, false);
        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);
        audio_list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle holding a "Word" string; the query
        // sets limit=10 and useCanonical=false.
        String word = getArguments().getString("Word");
        String URL = Constants.baseURL + "word.json/" + Constants.escapeURIPathParam(word) + "/audio?useCanonical=false&limit=10&api_key=" + Constants.APIKey;
        getAudio(URL);
    }

    private void setViewsVisibility(int visibility) {
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);

    }

    private void getAudio(final String URL) {
        // Clearing first means each call starts from an empty list, so the size check after the
        // loop counts only this response.
        if (urls != null)
            urls.clear();
        tv_loading.setText("Loading...");
        setViewsVisibility(View.VISIBLE);

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                setViewsVisibility(View.INVISIBLE);
                for (int a = 0; a < response.length(); a++) {
                    // The try sits inside the loop, so one entry without a fileUrl string shows
                    // the error text but the remaining entries are still read. If others succeed,
                    // the list is set while that text stays visible.
                    try {
                        JSONObject object = response.getJSONObject(a);
                        urls.add(object.getString("fileUrl"));
                    } catch (JSONException e) {
                        tv_loading.setVisibility(View.VISIBLE);
                        tv_loading.setText("Could not retrieve data");
                    }
                }
                if (urls.size() > 0) {
                    audio_list.setAdapter(new AudioAdapter(getActivity(), urls));
                } else {
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText("There is no audio for this word");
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
                        // A tap retries only while the text starts with "Could". getAudio resets
                        // it to "Loading..." at once, so further taps during the retry do nothing.
                        // A parse-error "Could not retrieve data" left after an earlier failure is
                        // also tappable.
                        if (tv_loading.getText().toString().startsWith("Could"))
                            getAudio(URL);
                    }
                });
                pb.setVisibility(View.INVISIBLE);
            }
        });

        // Timeout of 60000 ms with one retry; Volley's backoff multiplier of 1.0 grows the retry's
        // timeout to 60000 + 60000 × 1.0 = 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The tag is this fragment, the same object passed to cancelPendingRequests in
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
