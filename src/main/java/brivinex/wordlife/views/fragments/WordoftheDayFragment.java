/*
 * Shows a word fetched from a web service for one calendar day and lets the user step that day
 * backward or forward. The Calendar field holds the selected day. The back and forward buttons
 * change it and call getData, which builds the request URL, updates the date label and hands the
 * URL to getDefinition. getDefinition cancels any earlier request tagged with this fragment, shows
 * the loading views and sends a Volley request whose callbacks fill in the word or an error
 * message. Tapping the word copies it into MainActivity's edit_word and opens the keyboard.
 */
package brivinex.wordlife.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import brivinex.wordlife.R;
import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.WebRequestQueue;
import brivinex.wordlife.views.activities.MainActivity;

public class WordoftheDayFragment extends Fragment{

    private TextView word_of_day,tv_loading,date;
    private ImageView back, forward;
    private ProgressBar pb;
    /**
     * The only date state: the button handlers move it, and getData reads it, so the label and the
     * request always refer to the same day.
     */
    private Calendar cal;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.word_of_day_layout,container,false);
        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);
        word_of_day = view.findViewById(R.id.wordofday);
        date  = view.findViewById(R.id.date_text);
        back  = view.findViewById(R.id.back);
        forward = view.findViewById(R.id.forward);

        // Starts at the current day; the date is not saved in the bundle, so a recreated view
        // starts again at today.
        cal = Calendar.getInstance();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has assigned the view fields that getData and getDefinition use.
        getData();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add carries across month and year ends, so stepping back from the first
                // of a month gives the last day of the previous month.
                cal.add(Calendar.DAY_OF_MONTH,-1);
                getData();
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cal.add(Calendar.DAY_OF_MONTH,1);
                getData();
            }
        });

        word_of_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into MainActivity's static edit_word field, then forces the soft keyboard
                // open.
                MainActivity.edit_word.setText(word_of_day.getText().toString());
                MainActivity.edit_word.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    private void getData()
    {
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the first month reads 0 and is sent as 1 in the URL,
        // while the label below passes the raw value to Constants.getMonth.
        String month = Constants.getMon_Day_Val(cal.get(Calendar.MONTH)+1);
        String day = Constants.getMon_Day_Val(cal.get(Calendar.DAY_OF_MONTH));

        String url = Constants.baseURL + "words.json/wordOfTheDay?date="
                +year+"-"+month
                +"-"+day
                +"&api_key="+ Constants.APIKey;
        date.setText(Constants.getMonth(cal.get(Calendar.MONTH))+" "+day+", "+year);
        getDefinition(url);

    }

    private void setViewsVisibility(int visibility)
    {
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);
    }

    private void getDefinition(final String url)
    {
        // Clearing the old word keeps the previous day's word from showing under the new date
        // while the request runs.
        word_of_day.setText("");
        // A reply still due for the date shown before is dropped, so it can't overwrite this one.
        WebRequestQueue.getInstance().cancelPendingRequests(this);
        tv_loading.setText("Loading");
        setViewsVisibility(View.VISIBLE);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On a missing "word" key, only the error text reappears; the progress bar
                        // stays hidden.
                        setViewsVisibility(View.INVISIBLE);
                        try
                        {
                            word_of_day.setText(response.getString("word"));
                        }catch (JSONException e)
                        {
                            tv_loading.setVisibility(View.VISIBLE);
                            tv_loading.setText("Could not retrieve data");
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
                        // The listener stays attached after the first error, so this check makes
                        // taps do nothing while the text reads "Loading".
                        if(tv_loading.getText().toString().startsWith("Could"))
                        getDefinition(url);
                    }
                });
                pb.setVisibility(View.INVISIBLE);
            }
        });

        // Add the request to the RequestQueue.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,1,1
        ));
        // The retry policy above allows 60 seconds and one retry with backoff multiplier 1. This
        // tag is what cancelPendingRequests(this) matches on the next call.
        jsonRequest.setTag(this);
        WebRequestQueue.getInstance().addToRequestQueue(jsonRequest);

    }
}
