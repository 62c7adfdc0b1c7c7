/*
 * Lists an album's songs, marks the one the music service is playing, and starts playback when a
 * row is tapped. Pixel sizes come from the screen dimensions in initDimensions. detailMode picks
 * the row background and decides whether the play icon shows only on the current song. Binding
 * reads MusicService's current song on each call, so each row shows the playing state as of its
 * last bind. A tap waits for the ripple delay, then hands the list, queueType and index to
 * DialogHelper.playFromList and sets and plays the chosen song on MusicService.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;
import com.velvirix.musicplayer.widget.FastScroller;

import java.util.ArrayList;

public class AlbumSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScroller.FastScrollSectionIndexer {
    private ArrayList<Song> songs = new ArrayList<>();
    private boolean detailMode = false;
    private Activity activity;
    private int screenHeight;
    private int screenWidth;
    private Resources resources;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private int songNamePadding;
    private int rowPadding;
    private int playIconSize;
    private int dataPadding;
    private int playIconInset;
    private int queueType;

    private class AlbumSongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutMain;
        LinearLayout layoutData;
        TextView txtSongName;
        TextView txtArtistName;
        ImageView imgPlay;

        /**
         * The background choice and the sizes come from adapter fields set in the constructor, so
         * they stay fixed for the life of each holder.
         */
        AlbumSongViewHolder(View view) {
            super(view);
            this.layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
            if (detailMode) {
                this.layoutMain.setBackgroundResource(R.drawable.row_bg_detail);
            } else {
                this.layoutMain.setBackgroundResource(R.drawable.row_bg);
            }
            this.layoutMain.setPadding(0, rowPadding, 0, rowPadding);
            this.layoutData = (LinearLayout) view.findViewById(R.id.layout_data);
            this.layoutData.setPadding(0, 0, dataPadding, 0);
            this.txtSongName = (TextView) view.findViewById(R.id.txt_song_name);
            this.txtSongName.setTypeface(primaryTypeface);
            this.txtSongName.setPadding(0, 0, 0, songNamePadding);
            this.txtArtistName = (TextView) view.findViewById(R.id.txt_artist_name);
            this.txtArtistName.setTypeface(secondaryTypeface);
            this.imgPlay = (ImageView) view.findViewById(R.id.img_play);
            // Worked example for a width of 1080: playIconSize 135 minus playIconInset 16 gives a
            // 119-pixel square, with 33 pixels of padding on each side inside it.
            this.imgPlay.getLayoutParams().width = playIconSize - playIconInset;
            this.imgPlay.getLayoutParams().height = playIconSize - playIconInset;
            this.imgPlay.setPadding(dataPadding, dataPadding, dataPadding, dataPadding);
        }
    }

    public AlbumSongsAdapter(ArrayList<Song> songs, Activity activity, Resources resources, int screenHeight, int screenWidth, Typeface primaryTypeface, Typeface secondaryTypeface, boolean detailMode, int queueType) {
        this.songs = songs;
        this.activity = activity;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.resources = resources;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
        this.detailMode = detailMode;
        this.queueType = queueType;
        initDimensions();
    }

    // Sizes are percentages of the screen height and width.
    private void initDimensions() {
        // For a 1080 by 1920 screen: songNamePadding is 7, rowPadding 39, playIconInset 16 (16.88
        // truncated), dataPadding 33 and playIconSize 135.
        this.songNamePadding = (int) (screenHeight * 0.416 / 100.0);
        this.rowPadding = (int) (screenHeight * 2.083 / 100.0);
        this.playIconInset = (int) (screenWidth * 1.563 / 100.0);
        this.dataPadding = (int) (screenWidth * 3.125 / 100.0);
        this.playIconSize = (int) (screenWidth * 12.5 / 100.0);
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumSongViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_album_songs, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            Song song = this.songs.get(position);
            // Every row uses the single row_album_songs layout, so the cast matches whatever
            // holder onCreateViewHolder made.
            AlbumSongViewHolder albumSongViewHolder = (AlbumSongViewHolder) holder;
            albumSongViewHolder.txtSongName.setText(song.getTitle());
            albumSongViewHolder.txtArtistName.setText((song.getArtist() == null || song.getArtist().equals("")) ? this.resources.getString(R.string.artist_unknown) : song.getArtist());
            // Rows are matched to the playing song by id. getCurrentSong() is expected to return a
            // song whenever rows are bound, since its id is read directly.
            if (MusicService.getInstance().getCurrentSong().getId() == song.getId()) {
                // Outside detail mode the icon's visibility is left as inflated, so only its image
                // and tint change.
                if (this.detailMode) {
                    albumSongViewHolder.imgPlay.setVisibility(View.VISIBLE);
                }
                // Animated icon while playing, stop icon otherwise.
                if (MusicService.getInstance().getCurrentSong().getTrackNumber() == 1) {
                    // The tint is cleared so the animation keeps its own colours. The stop icon
                    // below and the play icon in the other branch each set their own tint.
                    albumSongViewHolder.imgPlay.setColorFilter(null);
                    Glide.with(this.activity).load(R.raw.play_anim).into(albumSongViewHolder.imgPlay);
                } else {
                    albumSongViewHolder.imgPlay.setImageResource(R.drawable.play_stop);
                    albumSongViewHolder.imgPlay.setColorFilter(this.resources.getColor(R.color.colorimageblue), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                // In detail mode only the current song's row shows the icon. It is hidden here and
                // shown in the branch above, and a recycled holder needs both.
                if (this.detailMode) {
                    albumSongViewHolder.imgPlay.setVisibility(View.GONE);
                }
                albumSongViewHolder.imgPlay.setImageResource(R.drawable.row_play);
                albumSongViewHolder.imgPlay.setColorFilter(this.resources.getColor(R.color.colorimage), PorterDuff.Mode.SRC_ATOP);
            }
            albumSongViewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Work runs after the ripple_anim_delay resource; the index comes from
                    // holder.getAdapterPosition() when the delay ends, not from the bound position.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int adapterPosition = holder.getAdapterPosition();
                            // A row that has left the list meanwhile has no position.
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The song is read before any call below changes state. The steps then
                            // run in this order: the queue is built from the list, the current
                            // song is replaced with a copy carrying the clicked index, and
                            // playback starts by album and id.
                            Song clickedSong = songs.get(adapterPosition);
                            DialogHelper.playFromList(adapterPosition, queueType, songs, detailMode);
                            MusicService.getInstance().setCurrentSong(new Song(clickedSong.getId(), clickedSong.getTitle(), clickedSong.getArtist(), clickedSong.getAlbum(), clickedSong.getPath(), adapterPosition, 3));
                            MusicService.getInstance().play(clickedSong.getAlbum(), clickedSong.getId());
                        }
                    }, resources.getInteger(R.integer.ripple_anim_delay));
                }
            });
        }
    }

    @Override
    public String getSectionTitle(int position) {
        // charAt(0) requires a non-empty title. A first character outside A to Z in either case
        // maps to "#", so "beat" gives "B" and "1999" gives "#".
        String firstLetter = String.valueOf(this.songs.get(position).getTitle().charAt(0));
        if (!firstLetter.matches("[a-zA-Z]")) {
            firstLetter = "#";
        }
        return firstLetter.toUpperCase();
    }
}
