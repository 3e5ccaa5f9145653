/*
 * Shows each string in its list as one plain text row, reusing recycled rows through a view holder
 * kept in the row's tag.
 */
package brivinex.wordlife.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import brivinex.wordlife.R;

public class PronounciationAdapter extends ArrayAdapter<String> {

    private final LayoutInflater layoutInflater;

    public PronounciationAdapter(Context context, ArrayList<String> records) {
        super(context, 0, records);
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;
        if (convertView == null) {

            // Uses the same examples_item layout and example TextView as ExamplesAdapter and
            // PhrasesAdapter.
            convertView = layoutInflater.inflate(R.layout.examples_item, null);
            viewHolder = new ViewHolderItem();
            viewHolder.example = convertView.findViewById(R.id.example);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final String item = getItem(position);
        initializeViews(item, viewHolder);

        return convertView;
    }

    private void initializeViews(final String item, final ViewHolderItem holder) {
        // The string is set unchanged, with no HTML parsing, unlike the row text in
        // PhrasesAdapter.
        holder.example.setText(item);

    }

    class ViewHolderItem {
        TextView example;
    }

}
