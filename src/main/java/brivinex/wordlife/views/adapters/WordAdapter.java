/*
 * Shows each WordRepresentation as its part of speech with its definition, inflating word_item
 * only when no recycled row is given and keeping the two views in a holder on the row's tag.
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
import brivinex.wordlife.data.Constants;
import brivinex.wordlife.data.WordRepresentation;

public class WordAdapter extends ArrayAdapter<WordRepresentation> {

    private final LayoutInflater layoutInflater;

    public WordAdapter(Context context, ArrayList<WordRepresentation> records) {
        super(context, 0, records);
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.word_item, null);
            viewHolder = new ViewHolderItem();
            viewHolder.pos = convertView.findViewById(R.id.partofspeech);
            viewHolder.defn = convertView.findViewById(R.id.definition);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final WordRepresentation item = getItem(position);
        initializeViews(item, viewHolder);

        return convertView;
    }

    private void initializeViews(final WordRepresentation item, final ViewHolderItem holder) {
        holder.pos.setText(item.getPartOfSpeech());
        // Only the definition is passed through Constants.fromHtml before display; the part of
        // speech above is set unchanged.
        holder.defn.setText(Constants.fromHtml(item.getText()));

    }

    /**
     * Holds the two TextViews, looked up once per inflated row so recycled rows skip findViewById.
     */
    class ViewHolderItem {
        TextView pos;
        TextView defn;
    }

}
