/*
 * Lists a song's details as header/value rows in a RecyclerView, with the header in one font and
 * the value in another. Values that are missing are shown with the artist_unknown string. Paddings
 * are computed once from the screen size in the constructor and applied when each DetailViewHolder
 * is created, so binding only sets text.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.e.SongDetail;

import java.util.ArrayList;

public class SongDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SongDetail> details = new ArrayList<>();
    private Activity activity;
    private int screenWidth;
    private int screenHeight;

    private int buttonSize;
    private int artSize;
    private Resources resources;
    private Typeface headerFont;
    private Typeface valueFont;

    private int paddingTiny;
    private int paddingSmall;
    private int paddingMedium;
    private int paddingLarge;
    private int paddingXLarge;

    public SongDetailAdapter(ArrayList<SongDetail> details, Activity activity, Resources resources, int screenWidth,
                             int screenHeight, Typeface headerFont, Typeface valueFont) {
        this.details = details;
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.resources = resources;
        this.headerFont = headerFont;
        this.valueFont = valueFont;

        // Sizes come first because DetailViewHolder's constructor reads them.
        computeSizes();
    }

    // Sizes are percentages of the screen dimensions
    private void computeSizes() {
        // For a 1080-pixel-wide screen, 1080 * 0.416 / 100 = 4.49 gives 4 and 1080 * 2.083 / 100 =
        // 22.49 gives 22. For a 1920-pixel height the values below come to 30, 60, 90, 240 and
        // 360.
        paddingTiny = (int) (screenWidth * 0.416 / 100.0);
        paddingSmall = (int) (screenWidth * 2.083 / 100.0);

        paddingMedium = (int) (screenHeight * 1.563 / 100.0);
        paddingLarge = (int) (screenHeight * 3.125 / 100.0);
        paddingXLarge = (int) (screenHeight * 4.688 / 100.0);

        buttonSize = (int) (screenHeight * 12.5 / 100.0);
        artSize = (int) (screenHeight * 18.75 / 100.0);
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(activity)
                .inflate(R.layout.row_song_detail, viewGroup, false);

        return new DetailViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        if (vh == null)
            return;

        final SongDetail detail = details.get(position);

        final DetailViewHolder holder = (DetailViewHolder) vh;

        holder.headerView.setText(detail.getHeader());

        // A value that is null, empty or the text "null" in any letter case counts as missing and
        // shows artist_unknown, whatever the header says.
        if (detail.getValue() == null || detail.getValue().equalsIgnoreCase("null") ||
                detail.getValue().equalsIgnoreCase("")) {
            holder.valueView.setText(resources.getString(R.string.artist_unknown));
        }
        else {
            holder.valueView.setText(detail.getValue());
        }
    }

    private class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;
        TextView valueView;

        DetailViewHolder(View view) {
            super(view);

            headerView = (TextView) view.findViewById(R.id.txt_header);
            headerView.setTypeface(headerFont);
            // The header gets paddingSmall above and paddingTiny below, and the value gets
            // paddingSmall below. Each header sits close to its value, with wider space between
            // pairs.
            headerView.setPadding(0, paddingSmall, 0, paddingTiny);

            valueView = view.findViewById(R.id.txt_value);
            valueView.setTypeface(valueFont);
            valueView.setPadding(0, 0, 0, paddingSmall);
        }
    }
}
