/*
 * Lists the words stored in the local WordsDB. Tapping one copies it into MainActivity.edit_word
 * and brings up the soft keyboard. onViewCreated starts the getWords AsyncTask: onPreExecute
 * clears words and shows the loading views, doInBackground fills words from a database cursor off
 * the main thread, and onPostExecute shows the list or a no-words message. The words list is
 * shared by the task and the click listener.
 */
package brivinex.wordlife.views.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.util.ArrayList;

import brivinex.wordlife.R;
import brivinex.wordlife.data.WordsDB;
import brivinex.wordlife.views.activities.MainActivity;

public class MyWordsFragment extends Fragment {
    private ListView list;
    private TextView tv_loading;
    private ProgressBar pb;
    /**
     * Filled from the database in cursor order; list positions index it directly because the
     * adapter is built from this same list.
     */
    private ArrayList<String> words = new ArrayList<>();
    private WordsDB mySQLiteAdapter;

    public MyWordsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout, container, false);

        tv_loading = view.findViewById(R.id.loading_textView);
        pb = view.findViewById(R.id.loading_progressBar);
        list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // doInBackground never reads the string argument.
        new getWords().execute("");

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped word into MainActivity's static edit_word, focuses that field
                // and forces the soft keyboard open.
                MainActivity.edit_word.setText(words.get(position));
                MainActivity.edit_word.requestFocus();

                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    private void setViewsVisibility(int visibility) {
        tv_loading.setVisibility(visibility);
        pb.setVisibility(visibility);
    }

    private class getWords extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (words != null)
                words.clear();

            tv_loading.setText("Loading...");
            setViewsVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A new WordsDB is opened for each run and closed before returning, so nothing is held
            // open between loads.
            mySQLiteAdapter = new WordsDB(getActivity());
            mySQLiteAdapter.openToRead();
            Cursor cursor = mySQLiteAdapter.queueAll();

            // moveToFirst returns false on an empty result, which skips the loop; words stays
            // empty and onPostExecute shows "No words found".
            if (cursor.moveToFirst()) {
                for (int a = 0; a < cursor.getCount(); a++) {
                    // Reads column index 1, the second column of each row returned by queueAll.
                    words.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            }

            cursor.close();
            mySQLiteAdapter.close();
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground returns, so words is complete when the
            // adapter is built.
            setViewsVisibility(View.INVISIBLE);
            if (words.size() > 0)
                list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, words));
            else {
                tv_loading.setVisibility(View.VISIBLE);
                tv_loading.setText("No words found");
            }
        }
    }
}
