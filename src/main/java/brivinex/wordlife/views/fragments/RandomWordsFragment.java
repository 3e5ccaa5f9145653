/*
 * Lists random words fetched over the network, without using any fragment arguments. Tapping a
 * word copies it into MainActivity.edit_word and shows the soft keyboard. onViewCreated builds a
 * fixed URL, calls getDefinition and installs the item click listener; getDefinition clears word,
 * shows the loading views and queues a Volley request. The success listener fills word from each
 * object's "word" field and sets an ArrayAdapter over that list. The error listener turns the
 * loading text into a tap-to-retry link. Requests are tagged with the fragment and cancelled in
 * onDestroyView.
 */
package brivinex.wordlife.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import brivinex.wordlife.views.activities.MainActivity;

public class RandomWordsFragment extends Fragment {
    private ListView word_list;
    private TextView tv_loading;
    private ProgressBar pb;
    /**
     * Shared by the response listener and the click listener; the adapter wraps this same list, so
     * a row's position indexes it directly.
     */
    private ArrayList<String> word = new ArrayList<>();

    public RandomWordsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout, container, false);
        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);
        word_list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // No word argument is read; the query sets hasDictionaryDef=true, minLength=5 and
        // limit=15.
        String URL = Constants.baseURL + "words.json/randomWords?hasDictionaryDef=true&minCorpusCount=0&maxCorpusCount=-1&minDictionaryCount=1&maxDictionaryCount=-1&minLength=5&maxLength=-1&limit=15&api_key=" + Constants.APIKey;
        getDefinition(URL);
        word_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped word into MainActivity's static edit_word, focuses it and
                // forces the soft keyboard open.
                MainActivity.edit_word.setText(word.get(position));
                MainActivity.edit_word.requestFocus();

                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    private void setViewsVisibility(int visibility) {
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);
    }


    private void getDefinition(final String URL) {
        // Clearing first means each load starts from an empty list, so the size check counts only
        // the current response.
        if (word != null)
            word.clear();

        tv_loading.setText("Loading...");
        setViewsVisibility(View.VISIBLE);

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                setViewsVisibility(View.INVISIBLE);
                // One try wraps both the loop and the adapter step. A JSONException on any entry
                // skips the rest, sets no adapter and leaves both loading views hidden with no
                // message.
                try {
                    for (int a = 0, total = response.length(); a < total; a++) {
                        JSONObject subJsonObject = response.getJSONObject(a);
                        word.add(subJsonObject.getString("word"));
                    }

                    // An empty array shows "Could not retrieve data"; because that starts with
                    // "Could", a retry listener left by an earlier error makes this text tappable
                    // too.
                    if (word.size()>0)
                        word_list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, word));
                    else {
                        tv_loading.setVisibility(View.VISIBLE);
                        tv_loading.setText("Could not retrieve data");
                    }
                } catch (JSONException e) {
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

        // Timeout of 60000 ms with one retry; Volley's backoff multiplier of 1.0 lets the retry
        // wait up to 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The fragment is the tag, the same object passed to cancelPendingRequests in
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
