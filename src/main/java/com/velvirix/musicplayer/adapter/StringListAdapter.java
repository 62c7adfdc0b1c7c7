/*
 * Shows plain strings as single-line rows for a ListView-style widget, in a medium-bold font with
 * vertical padding scaled to the screen width. getView inflates row_single_item only when no
 * recycled row is offered, and stores the TextView in a ViewHolder tag that later binds reuse to
 * set the text.
 */
package com.velvirix.musicplayer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.g.DialogHelper;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items = new ArrayList<>();
    Typeface font;

    int screenWidth;
    int itemHeight;
    int padding;

    public static class ViewHolder {
        TextView nameView;
    }

    public StringListAdapter(Context context, int screenWidth, int itemHeight,
                             ArrayList<String> items) {
        this.context = context;
        this.items = items;
        this.screenWidth = screenWidth;
        this.itemHeight = itemHeight;
        // Padding has to be set before any row is created, because initViewHolder reads it.
        computePadding();

        font = DialogHelper.loadMediumBoldFont(context);
    }

    private void initViewHolder(View v, ViewHolder viewHolder) {
        viewHolder.nameView = (TextView) v.findViewById(R.id.txt_name);
        viewHolder.nameView.setTypeface(font);
        viewHolder.nameView.setPadding(0, padding, 0, padding);
    }

    public void computePadding() {
        // For a 1080-pixel-wide screen, 1080 * 2.083 / 100 = 22.49, which truncates to 22 pixels
        // above and below each string.
        padding = (int) (screenWidth * 2.083 / 100.0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so duplicate strings still get distinct ids.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View v = convertView;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.row_single_item, null);
            initViewHolder(v, viewHolder);
            v.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) v.getTag();

        viewHolder.nameView.setText(items.get(position));

        return v;
    }
}
