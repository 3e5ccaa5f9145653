/*
 * Shows each PhrasesRepresentation as formatted text in the examples_item row, reusing recycled
 * rows through a view holder kept in the row's tag.
 */
package brivinex.wordlife.views.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import brivinex.wordlife.R;
import brivinex.wordlife.data.PhrasesRepresentation;

public class PhrasesAdapter extends ArrayAdapter<PhrasesRepresentation> {

    private final LayoutInflater layoutInflater;

    public PhrasesAdapter(Context context, ArrayList<PhrasesRepresentation> records) {
        super(context, 0, records);
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.examples_item, null);
            viewHolder = new ViewHolderItem();
            viewHolder.phrases = convertView.findViewById(R.id.example);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final PhrasesRepresentation item = getItem(position);
        initializeViews(item, viewHolder);

        return convertView;
    }

    private void initializeViews(final PhrasesRepresentation item, final ViewHolderItem holder) {
        // Puts both grams in bold on one line, then mi and wlmi on lines of their own; for grams
        // take and off, mi 5.2 and wlmi 3.1 this gives bold take off, then mi= 5.2, then wlmi=3.1.
        String myPostedMessage=  "<b>" + item.getGram1() +" " + item.getGram2()  + "</b>" + "<br />"+"mi= " + item.getMi() + "<br />" + "wlmi=" + item.getWlmi();

        // Html.fromHtml turns the tags into styled text; the values go in without escaping, so any
        // tags inside them are interpreted too.
        holder.phrases.setText(Html.fromHtml(myPostedMessage));


    }

    class ViewHolderItem {
        TextView phrases;
    }

}
