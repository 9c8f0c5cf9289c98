/*
 * Fills a menu list with custom rows: each row is inflated from a given layout, its text goes into
 * a given TextView id, and an optional place_holder view is hidden on the last row only.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralneria.coolplay.R;

import java.util.List;

public class MenuArrayAdapter extends ArrayAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private int mResource;
    private int textViewResourceId;

    /**
     * Leaves the inflater, layout and TextView id unset, so getView works only after the
     * four-argument constructor.
     */
    public MenuArrayAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public MenuArrayAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
        super(context, resource, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.textViewResourceId = textViewResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null){
            // Reused rows are inflated only once; convertView is recycled afterwards.
            convertView = mInflater.inflate(mResource,parent,false);
        }
        TextView tv = convertView.findViewById(textViewResourceId);
        Object textContent = getItem(position);
        // CharSequence items keep their styling; anything else is shown with toString().
        if (textContent instanceof CharSequence){
            tv.setText((CharSequence) textContent);
        }else {
            tv.setText(textContent.toString());
        }

        View view = convertView.findViewById(R.id.place_holder);
        if (view != null) {
            // Set on every row because a recycled view may come from the last row. With 3 items,
            // rows 0 and 1 show it and row 2 hides it.
            view.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }
}
