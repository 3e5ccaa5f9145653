/*
 * Spinner adapter that shows its strings in black with small padding, and in the large text
 * appearance while the dropdown is open.
 */
package brivinex.wordlife.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomSpinnerAdapter<T> extends ArrayAdapter<T> {

    /**
     * Same array as the one given to the base class; the cast means the passed array must really
     * be a String array, or construction throws ClassCastException.
     */
    private String[] category;
    public CustomSpinnerAdapter(final Context ctx, final T[] txt) {
        super(ctx, android.R.layout.simple_spinner_item, txt);
        category = (String[]) txt;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

                 View view = super.getView(position, convertView, parent);
                 TextView tv = view.findViewById(android.R.id.text1);
                 tv.setText(category[position]);
                 tv.setTextColor(Color.BLACK);
                 tv.setPadding(4, 8, 4, 8);
                 return view;
    }

    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
                 // The dropdown row is built by the base getView from simple_spinner_item and then
                 // restyled, not taken from a separate dropdown layout.
                 View view = super.getView(position, convertView, parent);
                 TextView tv = view.findViewById(android.R.id.text1);
                 tv.setTextColor(Color.BLACK);
                 tv.setText(category[position]);
                 tv.setPadding(4, 8, 4, 8);
                 tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
                 return view;
    }

}
