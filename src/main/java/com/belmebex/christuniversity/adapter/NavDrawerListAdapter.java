/*
 * Adapts a list of drawer entries, each a title and a drawable id, to rows built from the
 * drawer_list_item layout. A row that the ListView hands back for reuse is refilled instead of
 * being inflated again.
 */
package com.belmebex.christuniversity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.model.NavDrawerDetails;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: an icon and a title each.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes the caller makes to the list show once the ListView is told to
     * refresh, for example through notifyDataSetChanged.
     */
    private ArrayList<NavDrawerDetails> navDrawerItems;
    private final LayoutInflater l_Inflater;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerDetails> navDrawerItems) {
        this.navDrawerItems = navDrawerItems;
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same entry only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params; the
            // ListView attaches the row itself.
            convertView = l_Inflater.inflate(R.layout.drawer_list_item, parent, false);
        }
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);

        // Both icon and title are set on every call, so a reused row never keeps the previous
        // entry's values.
        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        txtTitle.setText(navDrawerItems.get(position).getTitle());
        return convertView;
    }
}
