/*
 * Shows songs as checkable rows for picking tracks, with every size taken from the screen
 * dimensions. The constructor keeps the caller's list itself, not a copy, and initDimensions fills
 * the pixel sizes before any view holder exists, since SongViewHolder reads them in its
 * constructor. A tap on a row or on its checkbox goes through toggleChecked, which flips the
 * Song's own selected flag and reports the new state to AddToSongListActivity. getSectionTitle
 * gives the fast scroller one letter per row.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.AddToSongListActivity;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.widget.FastScroller;

import java.util.ArrayList;

public class AddToSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScroller.FastScrollSectionIndexer {
    private ArrayList<Song> songs = new ArrayList<>();
    private Activity activity;
    private int screenHeight;
    private int screenWidth;
    private Resources resources;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private int songNamePadding;
    private int dataPadding;
    private int checkBoxPadding;
    private int iconSize;
    private int rowPadding;
    private AddToSongListActivity addToSongListActivity;

    /**
     * Holds one row's views and applies the precomputed paddings, icon size and typefaces once at
     * creation, so binding only has to set content.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutMain;
        LinearLayout layoutData;
        TextView txtSongName;
        TextView txtArtistName;
        ImageView imgIcon;
        CheckBox checkBox;

        SongViewHolder(View view) {
            super(view);
            this.layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
            this.layoutMain.setPadding(0, rowPadding, 0, rowPadding);
            this.checkBox = (CheckBox) view.findViewById(R.id.check_all_tracks);
            this.checkBox.setPadding(0, 0, checkBoxPadding, 0);
            this.imgIcon = (ImageView) view.findViewById(R.id.img_icon);
            this.imgIcon.getLayoutParams().width = iconSize;
            this.imgIcon.getLayoutParams().height = iconSize;
            this.layoutData = (LinearLayout) view.findViewById(R.id.layout_data);
            this.layoutData.setPadding(dataPadding, 0, 0, 0);
            this.txtSongName = (TextView) view.findViewById(R.id.txt_song_name);
            this.txtSongName.setTypeface(primaryTypeface);
            this.txtSongName.setPadding(0, 0, 0, songNamePadding);
            this.txtArtistName = (TextView) view.findViewById(R.id.txt_artist_name);
            this.txtArtistName.setTypeface(secondaryTypeface);
        }
    }

    public AddToSongsAdapter(ArrayList<Song> songs, Activity activity, Resources resources, int screenHeight, int screenWidth, Typeface primaryTypeface, Typeface secondaryTypeface, AddToSongListActivity addToSongListActivity) {
        this.songs = songs;
        this.activity = activity;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.resources = resources;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
        this.addToSongListActivity = addToSongListActivity;
        // Must stay last, because the sizes are computed from screenHeight and screenWidth, which
        // are set just above.
        initDimensions();
    }

    /**
     * Selection lives on the Song, so it survives holder recycling. The box is then set from the
     * model, so it matches the flag whatever state the click itself left it in.
     */
    private void toggleChecked(int position, CheckBox checkBox) {
        this.songs.get(position).setSelected(!this.songs.get(position).isSelected());
        this.addToSongListActivity.onSongCheckedChanged(this.songs.get(position).isSelected());
        checkBox.setChecked(this.songs.get(position).isSelected());
    }

    // Sizes are percentages of the screen height and width.
    private void initDimensions() {
        // Worked example for a 1080 by 1920 screen: 1920 * 0.416 / 100 = 7.99, cast down to 7;
        // rowPadding is 39, checkBoxPadding 33, dataPadding 50 and iconSize 202. Each cast
        // truncates rather than rounds.
        this.songNamePadding = (int) (screenHeight * 0.416 / 100.0);
        this.rowPadding = (int) (screenHeight * 2.083 / 100.0);
        this.checkBoxPadding = (int) (screenWidth * 3.125 / 100.0);
        this.dataPadding = (int) (screenWidth * 4.688 / 100.0);
        this.iconSize = (int) (screenWidth * 18.75 / 100.0);
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SongViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_add_to_songs, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            final Song song = this.songs.get(position);
            final SongViewHolder songViewHolder = (SongViewHolder) holder;
            songViewHolder.txtSongName.setText(song.getTitle());
            // A null or empty artist shows the artist_unknown string instead.
            songViewHolder.txtArtistName.setText((song.getArtist() == null || song.getArtist().equals("")) ? this.resources.getString(R.string.artist_unknown) : song.getArtist());
            // A null path, an empty one, or the text "null" in any case gets the fixed
            // placeholder. Otherwise Glide loads the path and shows the same placeholder
            // meanwhile.
            if (song.getPath() == null || song.getPath().equalsIgnoreCase("null") || song.getPath().equalsIgnoreCase("")) {
                songViewHolder.imgIcon.setImageResource(R.drawable.row_no_image);
            } else {
                Glide.with(this.activity).load(song.getPath()).placeholder(R.drawable.row_no_image).into(songViewHolder.imgIcon);
            }
            // Songs that cannot be selected are shown checked and disabled.
            if (song.isEnabled()) {
                // Both branches set checked and enabled, since a recycled holder may still carry
                // the state of another song.
                songViewHolder.checkBox.setChecked(song.isSelected());
                songViewHolder.checkBox.setEnabled(true);
            } else {
                songViewHolder.checkBox.setChecked(true);
                songViewHolder.checkBox.setEnabled(false);
            }
            songViewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled songs ignore row taps here, and the disabled checkbox itself
                    // receives no clicks.
                    if (song.isEnabled()) {
                        toggleChecked(position, songViewHolder.checkBox);
                    }
                }
            });
            // The checkbox needs its own listener because, being clickable, it takes its taps
            // instead of passing them to the row.
            songViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (song.isEnabled()) {
                        toggleChecked(position, songViewHolder.checkBox);
                    }
                }
            });
        }
    }

    @Override
    public String getSectionTitle(int position) {
        // Titles must be non-empty, because charAt(0) is read. Any first character outside A to Z
        // in either case becomes "#": "abba" gives "A" and "9 Lives" gives "#".
        String firstLetter = String.valueOf(this.songs.get(position).getTitle().charAt(0));
        if (!firstLetter.matches("[a-zA-Z]")) {
            firstLetter = "#";
        }
        return firstLetter.toUpperCase();
    }
}
