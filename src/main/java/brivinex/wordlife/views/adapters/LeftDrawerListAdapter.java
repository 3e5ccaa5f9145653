/*
 * Lists the drawer labels as one text row each, inflating leftdrawer_list_item_layout only for
 * rows not recycled and keeping a view holder in each row's tag.
 */
package brivinex.wordlife.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import brivinex.wordlife.R;

public class LeftDrawerListAdapter <T> extends ArrayAdapter<T> {

    private final LayoutInflater layoutInflater;
    private String[] draweritems;
    public LeftDrawerListAdapter(Context context, T[] records) {
        super(context, android.R.layout.list_content, records);
        // Same array as the one given to the base class; records must really be a String array, or
        // the cast throws ClassCastException.
        draweritems = (String[]) records;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.leftdrawer_list_item_layout, null);
            viewHolder = new ViewHolderItem();
            viewHolder.tv = convertView.findViewById(R.id.textView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        // Reads the label by position straight from the array, so row order matches the array
        // order.
        viewHolder.tv.setText(draweritems[position]);

        return convertView;
    }

    class ViewHolderItem {
        TextView tv;
    }
}
