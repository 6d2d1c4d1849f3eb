/*
 * Shows the navigation drawer sections as rows of icon and label. Inflated rows are recycled
 * through a view-holder tag. getView reads sections from the adapter's own list copy. The row at
 * selectedPosition gets the section's activeColor on light grey, and the other rows get black on
 * white. setSelectedPosition only stores the index and does not refresh the list itself.
 */
package com.syvoria.datacandy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvoria.datacandy.NavigationDrawerFragment;
import com.syvoria.datacandy.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerListAdapter extends ArrayAdapter<NavigationDrawerFragment.Section> {

    /**
     * Index of the highlighted row; it starts at 0, so the first section is highlighted until
     * changed.
     */
    private int selectedPosition = 0;
    List<NavigationDrawerFragment.Section> sectionList;

    public DrawerListAdapter(Context context, NavigationDrawerFragment.Section[] objects) {
        super(context, R.layout.drawer_list_item, objects);
        // Rows are read from this copy, which is filled once here from the constructor array.
        this.sectionList = new ArrayList<>(Arrays.asList(objects));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NavigationDrawerFragment.Section section = sectionList.get(position);
        // Inflates only when no recycled view is passed in. The holder kept in the tag lets
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.drawerListImageView = (ImageView) convertView.findViewById(R.id.DrawerListImageView);
            viewHolder.drawerListTextView = (TextView) convertView.findViewById(R.id.DrawerListTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        // An empty iconURL skips the Picasso image load.
        if (!section.iconURL.equals("")) {
            Picasso.with(getContext())
                    .load(section.iconURL)
                    .into(viewHolder.drawerListImageView);
        }

        viewHolder.drawerListTextView.setText(section.label);

        // Both colours are reset on every call because a recycled row may have been the
        // highlighted one. If activeColor cannot be parsed, parseColor throws before the grey
        // background is set, so the row stays black on white and is still returned.
        try {
            convertView.setBackgroundColor(Color.WHITE);
            viewHolder.drawerListTextView.setTextColor(Color.BLACK);
            if (position == this.selectedPosition) {
                viewHolder.drawerListTextView.setTextColor(Color.parseColor(section.activeColor));
                convertView.setBackgroundColor(Color.rgb(245, 245, 245));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    static class ViewHolderItem {
        public ImageView drawerListImageView;
        public TextView drawerListTextView;
    }
}
