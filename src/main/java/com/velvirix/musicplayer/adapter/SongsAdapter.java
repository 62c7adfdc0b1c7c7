/*
 * Shows the song library in a fast-scroll RecyclerView with live text search. It keeps two lists:
 * allSongs, the full list given to the constructor, and visibleSongs, which starts as that same
 * list and is replaced by each filter result. Counting, binding and taps all read visibleSongs,
 * while filtering always searches allSongs. Each row shows title, artist, art and a play indicator
 * matching MusicService's current song, and a tap starts playback from the visible list after a
 * short delay. When a filter leaves no songs, the list is hidden and the given empty-state
 * TextView is shown instead.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private ArrayList<Song> allSongs = new ArrayList<>();
    private ArrayList<Song> visibleSongs = new ArrayList<>();
    private Activity activity;
    private Typeface titleFont;
    private Typeface artistFont;
    private Resources resources;
    private int sourceId;
    private int screenWidth;
    private int screenHeight;
    private TextView emptyView;
    private FastScrollRecyclerView recyclerView;

    private int paddingTiny;
    private int paddingSmall;
    private int paddingMini;
    private int paddingMedium;
    private int paddingLarge;

    private int buttonSize;
    private int artSize;

    public SongsAdapter(ArrayList<Song> tracks, Activity activity, Resources resources, int screenWidth,
                        int screenHeight, Typeface titleFont, Typeface artistFont, int sourceId,
                        FastScrollRecyclerView recyclerView, TextView emptyView) {
        this.allSongs = tracks;
        // Both fields point to the same list until the first filter result arrives, so an
        // unfiltered adapter shows the caller's list directly.
        this.visibleSongs = this.allSongs;
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.resources = resources;
        this.titleFont = titleFont;
        this.artistFont = artistFont;
        this.sourceId = sourceId;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;

        // Sizes must exist before SongViewHolder's constructor reads them.
        computeSizes();
    }

    // Sizes are percentages of the screen dimensions
    private void computeSizes() {
        paddingTiny = (int) (screenWidth * 0.416 / 100.0);
        paddingSmall = (int) (screenWidth * 2.083 / 100.0);

        // Height-based sizes: for a 1920-pixel height these are paddingMini 30, paddingMedium 60,
        // paddingLarge 90, buttonSize 240 and artSize 360.
        paddingMini = (int) (screenHeight * 1.563 / 100.0);
        paddingMedium = (int) (screenHeight * 3.125 / 100.0);
        paddingLarge = (int) (screenHeight * 4.688 / 100.0);

        buttonSize = (int) (screenHeight * 12.5 / 100.0);
        artSize = (int) (screenHeight * 18.75 / 100.0);
    }

    @Override
    public int getItemCount() {
        return visibleSongs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(activity).inflate(R.layout.row_songs, viewGroup, false);

        return new SongViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
        if (h == null)
            return;

        final Song song = visibleSongs.get(position);

        final SongViewHolder holder = (SongViewHolder) h;

        holder.titleView.setText(song.getTitle());

        // A null or empty artist shows the artist_unknown string.
        String artistName = (song.getArtist() == null
                || song.getArtist().equals("") ?
                resources.getString(R.string.artist_unknown) : song.getArtist());
        holder.artistView.setText(artistName);

        // Paths that are null, empty or "null" in any case show the placeholder. Other paths load
        // through Glide with the same placeholder.
        if (song.getPath() == null || song.getPath().equalsIgnoreCase("null") ||
                song.getPath().equalsIgnoreCase(""))
            holder.albumArt.setImageResource(R.drawable.row_no_image);
        else
            Glide.with(activity)
                    .load(song.getPath())
                    .placeholder(R.drawable.row_no_image)
                    .into(holder.albumArt);


        // Rows matching the current song's id show play_anim with its tint cleared when the
        // current track number is 1, and a colorimageblue stop icon otherwise. Every other row
        // gets a colorimage play icon. Each branch sets both image and filter, so recycled rows
        // keep nothing from earlier binds.
        if (MusicService.getInstance().getCurrentSong().getId() == song.getId()) {
            if (MusicService.getInstance().getCurrentSong().getTrackNumber() == 1) {
                holder.playButton.setColorFilter(null);
                Glide.with(activity).load(R.raw.play_anim).into(holder.playButton);
            }
            else {
                holder.playButton.setImageResource(R.drawable.play_stop);
                holder.playButton.setColorFilter(resources.getColor(R.color.colorimageblue), PorterDuff.Mode.SRC_ATOP);
            }
        }
        else {
            holder.playButton.setImageResource(R.drawable.row_play);
            holder.playButton.setColorFilter(resources.getColor(R.color.colorimage), PorterDuff.Mode.SRC_ATOP);
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wait of ripple_anim_delay milliseconds lets the press ripple show before
                // playback starts, and the position is read only after it.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int songIndex = h.getAdapterPosition();
                        // A row that has left the list meanwhile has no position.
                        if (songIndex == RecyclerView.NO_POSITION) {
                            return;
                        }
                        final Song tappedSong = visibleSongs.get(songIndex);

                        // The index and the list passed here both refer to visibleSongs, so during
                        // a search playback runs over the filtered songs rather than the whole
                        // library.
                        DialogHelper.playFromList(songIndex, sourceId, visibleSongs, false);

                        MusicService.getInstance()
                                .setCurrentSong(new Song(tappedSong.getId(),
                                        tappedSong.getTitle(),
                                        tappedSong.getArtist(),
                                        tappedSong.getAlbum(),
                                        tappedSong.getPath(),
                                        songIndex,
                                        3));
                        MusicService.getInstance().play(tappedSong.getAlbum(), tappedSong.getId());
                    }
                }, resources.getInteger(R.integer.ripple_anim_delay));
            }
        });
    }

    @Override
    public Filter getFilter() {

        // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
        // which is why visibleSongs is replaced only in publishResults.
        return new SongFilter();
    }

    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence cs) {
            // The key is lower-cased once and each title and artist is lower-cased before a
            // substring test, so matching ignores case. An empty key matches every song, since
            // every string contains "".
            String key = cs.toString().toLowerCase();
            FilterResults result = new FilterResults();

            final List<Song> list = allSongs;
            final int count = list.size();

            // Capacity is the full count because at most every song can match.
            final ArrayList<Song> tmpList = new ArrayList<Song>(count);

            for (int i = 0; i < count; i++) {
                Song filterableSong = list.get(i);

                // A song without an artist matches on its title alone.
                if (filterableSong.getTitle().toLowerCase().contains(key)
                        || (filterableSong.getArtist() != null
                        && filterableSong.getArtist().toLowerCase().contains(key)))
                    tmpList.add(list.get(i));
            }

            result.values = tmpList;
            result.count = tmpList.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence cs, FilterResults fr) {
            // Only visibleSongs changes and allSongs stays as it was, so a later, different query
            // still searches the whole library.
            visibleSongs = (ArrayList<Song>) fr.values;
            notifyDataSetChanged();

            // Views switch only when the recycler is not already in the target state, so two empty
            // results in a row change visibility once.
            if (visibleSongs.size() == 0) {
                if (recyclerView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            else {
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    private class SongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        ImageView albumArt;
        LinearLayout dataLayout;
        TextView titleView;
        TextView artistView;
        ImageView playButton;

        SongViewHolder(View view) {
            super(view);

            mainLayout = (LinearLayout) view.findViewById(R.id.layout_main);
            mainLayout.setPadding(0, paddingSmall, 0, paddingSmall);

            albumArt = (ImageView) view.findViewById(R.id.img_icon);
            albumArt.getLayoutParams().width = artSize;
            albumArt.getLayoutParams().height = artSize;

            dataLayout = (LinearLayout) view.findViewById(R.id.layout_data);
            dataLayout.setPadding(paddingLarge, 0, paddingMedium, 0);

            titleView = (TextView) view.findViewById(R.id.txt_song_name);
            titleView.setTypeface(titleFont);
            titleView.setPadding(0, 0, 0, paddingTiny);

            artistView = (TextView) view.findViewById(R.id.txt_artist_name);
            artistView.setTypeface(artistFont);

            playButton = (ImageView) view.findViewById(R.id.img_play);
            // For a 1920-pixel height the button is 240 - 30 = 210 pixels square, and 60 pixels of
            // padding on each side leaves 90 for the icon.
            playButton.getLayoutParams().width = buttonSize - paddingMini;
            playButton.getLayoutParams().height = buttonSize - paddingMini;
            playButton.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);
        }
    }
}
