/*
 * Shows each ExampleRepresentation as a single text row holding its getText value, and reuses
 * recycled rows through a view holder stored in each row's tag.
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
import brivinex.wordlife.data.ExampleRepresentation;

public class ExamplesAdapter extends ArrayAdapter<ExampleRepresentation> {

    private final LayoutInflater layoutInflater;

    public ExamplesAdapter(Context context, ArrayList<ExampleRepresentation> records) {
        // Resource id 0 is never used, because getView inflates examples_item itself.
        super(context, 0, records);
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;
        // A row is inflated only when no recycled view is passed in; otherwise its holder is read
        // back from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.examples_item, null);
            viewHolder = new ViewHolderItem();
            viewHolder.example = convertView.findViewById(R.id.example);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final ExampleRepresentation item = getItem(position);
        initializeViews(item, viewHolder);

        return convertView;
    }

    private void initializeViews(final ExampleRepresentation item, final ViewHolderItem holder) {
        holder.example.setText(item.getText());

    }

    class ViewHolderItem {
        TextView example;
    }

}
