/*
 * Binds a playlist's songs into RecyclerView rows that switch between two modes. In normal mode a
 * row shows title, artist, art and a play indicator that reflects MusicService's current song, and
 * a tap starts playback from this list after a short delay. In edit mode the indicator is hidden
 * and a drag handle and checkbox appear. Touching the handle passes the holder to the
 * ViewHolderCallback to start a drag, and ticking the box flips the Song's selected flag and
 * reports the change to PlaylistSongsActivity. Row dimensions are fixed at construction from the
 * screen and panel widths and applied once per created holder.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.PlaylistSongsActivity;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.d.ViewHolderCallback;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;

import java.util.ArrayList;

public class PlaylistSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Song> songs = new ArrayList<>();
    private Activity activity;
    private Resources resources;
    private int screenWidth;
    private int panelWidth;
    private Typeface titleFont;
    private Typeface artistFont;
    private boolean editMode = false;
    private ViewHolderCallback dragHandler;
    private int sourceId;
    private PlaylistSongsActivity playlistActivity;

    private int paddingTiny;
    private int paddingSmall;
    private int paddingMini;
    private int paddingMedium;
    private int paddingLarge;

    private int buttonSize;
    private int artSize;

    public PlaylistSongsAdapter(ArrayList<Song> tracks, Activity activity, Resources resources, int screenWidth,
                                int panelWidth, Typeface titleFont, Typeface artistFont, int sourceId,
                                PlaylistSongsActivity playlistActivity, ViewHolderCallback dragHandler) {
        // The list is held by reference, so the caller's Song objects are the ones whose selected
        // flags get flipped here.
        this.songs = tracks;
        this.activity = activity;
        this.playlistActivity = playlistActivity;
        this.screenWidth = screenWidth;
        this.panelWidth = panelWidth;
        this.resources = resources;
        this.titleFont = titleFont;
        this.artistFont = artistFont;
        this.sourceId = sourceId;

        editMode = false;
        this.dragHandler = dragHandler;

        // Sizes must be ready before the first holder is created, because PlaylistSongViewHolder's
        // constructor reads them.
        computeSizes();
    }

    /**
     * Flips the song's selected flag and reports the new state to the activity. It then sets the
     * checkbox from the flag, so the box shows the model value rather than its own toggled state.
     */
    private void toggleSelection(int position, CheckBox cb) {
        songs.get(position).setSelected(!songs.get(position).isSelected());
        playlistActivity.onSongSelectionChanged(songs.get(position).isSelected());
        cb.setChecked(songs.get(position).isSelected());
    }

    // Sizes are percentages of the given dimensions
    private void computeSizes() {
        paddingTiny = (int) (screenWidth * 0.416 / 100.0);
        paddingSmall = (int) (screenWidth * 2.083 / 100.0);

        // Panel-based sizes: for a 1080-pixel panel these truncate to paddingMini 16,
        // paddingMedium 33, paddingLarge 50, buttonSize 135 and artSize 202.
        paddingMini = (int) (panelWidth * 1.563 / 100.0);
        paddingMedium = (int) (panelWidth * 3.125 / 100.0);
        paddingLarge = (int) (panelWidth * 4.688 / 100.0);

        buttonSize = (int) (panelWidth * 12.5 / 100.0);
        artSize = (int) (panelWidth * 18.75 / 100.0);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View rowView = LayoutInflater.from(activity).inflate(R.layout.row_playlist_songs, viewGroup, false);

            return new PlaylistSongViewHolder(rowView);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder == null)
            return;

            final Song track = songs.get(position);

            final PlaylistSongViewHolder holder = (PlaylistSongViewHolder) viewHolder;

            holder.titleView.setText(track.getTitle());

            // An artist that is null or empty falls back to the artist_unknown string.
            String artistName = (track.getArtist() == null
                    || track.getArtist().equals("") ?
                    resources.getString(R.string.artist_unknown) : track.getArtist());
            holder.artistView.setText(artistName);

            // A path that is null, empty or the literal text "null" in any letter case shows the
            // placeholder drawable. Any other path goes to Glide, which shows the same placeholder
            // while loading.
            if (track.getPath() == null || track.getPath().equalsIgnoreCase("null") ||
                    track.getPath().equalsIgnoreCase(""))
                holder.albumArt.setImageResource(R.drawable.row_no_image);
            else
                Glide.with(activity)
                        .load(track.getPath())
                        .placeholder(R.drawable.row_no_image)
                        .into(holder.albumArt);

            // Each branch sets the background, visibility and images of the views it toggles, so a
            // recycled holder carries nothing over from its previous mode.
            if (editMode) {
                holder.mainLayout.setBackgroundColor(resources.getColor(R.color.colorBackgroundDark));

                holder.moveButton.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.GONE);
                holder.playButton.setImageResource(R.drawable.play_stop);
                holder.checkBox.setVisibility(View.VISIBLE);

                holder.checkBox.setChecked(track.isSelected());

                holder.moveButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the press starts a drag. Returning false leaves the touch
                        // unconsumed for the view's own handling. The editMode check keeps this
                        // listener inert after a later bind in normal mode, because that branch
                        // leaves it attached.
                        if (editMode && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                            dragHandler.onStartDrag(holder);
                        }

                        return false;
                    }
                });

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (editMode) {
                            // The position is read at click time because drags may have moved the
                            // row since it was bound.
                            toggleSelection(viewHolder.getAdapterPosition(), holder.checkBox);
                        }
                    }
                });
            }
            else {
                holder.mainLayout.setBackgroundResource(R.drawable.row_bg);

                holder.moveButton.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);

                // Rows are matched to the service's current song by id. On a match, a current
                // track number of 1 shows the animated play_anim and any other value shows the
                // stop icon tinted colorimageblue. All other rows get the play icon tinted
                // colorimage.
                if (MusicService.getInstance().getCurrentSong().getId() == track.getId()) {
                    if (MusicService.getInstance().getCurrentSong().getTrackNumber() == 1) {
                        // The tint is cleared because a recycled holder may still carry the
                        // SRC_ATOP filter from an earlier bind, which would cover the animation.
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
                    public void onClick(View v) {
                        // The check matters because this listener stays on the holder after a
                        // later bind in edit mode.
                        if (!editMode) {
                            // Playback waits ripple_anim_delay milliseconds so the press ripple
                            // can show first, and the position is re-read only when the delay
                            // ends.
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int songIndex = viewHolder.getAdapterPosition();
                                    // A row that has left the list meanwhile has no position.
                                    if (songIndex == RecyclerView.NO_POSITION) {
                                        return;
                                    }
                                    final Song song = songs.get(songIndex);

                                    // playFromList receives the whole list and the tapped index.
                                    // The service's current song is then replaced with a copy
                                    // carrying songIndex and 3, and play starts the tapped song by
                                    // album and id.
                                    DialogHelper.playFromList(songIndex, sourceId, songs, false);

                                    MusicService.getInstance()
                                            .setCurrentSong(new Song(song.getId(),
                                                    song.getTitle(),
                                                    song.getArtist(),
                                                    song.getAlbum(),
                                                    song.getPath(),
                                                    songIndex,
                                                    3));
                                    MusicService.getInstance().play(song.getAlbum(), song.getId());
                                }
                            }, resources.getInteger(R.integer.ripple_anim_delay));
                        }
                    }
                });
            }
    }

    /**
     * Only the flag changes here. Rows take their new look when they are next bound, so the caller
     * must refresh the adapter to see the switch.
     */
    public void setEditMode(boolean turnOn) {
        editMode = turnOn;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Looks up each row view once and applies the precomputed sizes, leaving onBindViewHolder to
     * set only content and state. For a 1080-pixel panel the play and move buttons are 135 - 16 =
     * 119 pixels square, and 33 pixels of padding on each side leaves 53 for the icon.
     */
    private class PlaylistSongViewHolder extends RecyclerView.ViewHolder {
        ImageView moveButton;
        LinearLayout mainLayout;
        ImageView albumArt;
        LinearLayout dataLayout;
        TextView titleView;
        TextView artistView;
        ImageView playButton;
        CheckBox checkBox;

        PlaylistSongViewHolder(View view) {
            super(view);

            checkBox = view.findViewById(R.id.check_tracks);
            // The checkbox takes the screen-based paddingTiny vertically and the panel-based
            // paddingMini on its right.
            checkBox.setPadding(0, paddingTiny, paddingMini, paddingTiny);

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
            playButton.getLayoutParams().width = buttonSize - paddingMini;
            playButton.getLayoutParams().height = buttonSize - paddingMini;
            playButton.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);

            moveButton = (ImageView) view.findViewById(R.id.img_move);
            moveButton.getLayoutParams().width = buttonSize - paddingMini;
            moveButton.getLayoutParams().height = buttonSize - paddingMini;
            moveButton.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);
        }
    }
}
