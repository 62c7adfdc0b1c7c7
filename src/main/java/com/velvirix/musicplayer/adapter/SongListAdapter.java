/*
 * Binds a list of songs into RecyclerView rows and supplies a section letter for fast scrolling.
 * Row part sizes are computed once in the constructor from the screen size and applied when each
 * view holder is created. Binding fills title, artist, thumbnail and a play indicator that
 * compares each song with MusicService's current song. Tapping a row waits a configured delay,
 * then hands the list and index to DialogHelper.playFromList, sets a new current song on the
 * service and starts playback.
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

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScroller.FastScrollSectionIndexer {
    private ArrayList<Song> songs = new ArrayList<>();
    private Activity activity;
    private int screenWidth,screenHeight;
    private Resources resources;
    private Typeface titleTypeface,artistTypeface;
    /**
     * Passed unchanged to DialogHelper.playFromList whenever a row is played.
     */
    private int sourceId;

    //scale dimensions
    private int rowVerticalPadding,playIconInset,smallPadding,dataLeftPadding,textBottomPadding;
    private int playIconSize,thumbnailSize;

    public SongListAdapter(ArrayList<Song> songs, Activity act,Resources res, int screenWidth, int screenHeight,
                           Typeface titleTypeface,Typeface artistTypeface,int sourceId) {
        this.songs = songs;
        this.activity = act;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.resources = res;
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        this.sourceId = sourceId;

        // Must run before any view holder is built, since SongViewHolder's constructor reads these
        // fields.
        computeDimensions();
    }

    private void computeDimensions() {

        // The first two sizes derive from screen width and the rest from screen height; on
        // 1080x1920 they are 4, 22, 30, 60, 90, 240 and 360 pixels.
        textBottomPadding = (int)(screenWidth * 0.416 / 100.0);
        rowVerticalPadding = (int)(screenWidth * 2.083 / 100.0);
        playIconInset = (int)(screenHeight * 1.563 / 100.0);
        smallPadding = (int)(screenHeight * 3.125 / 100.0);
        dataLeftPadding = (int)(screenHeight * 4.688 / 100.0);
        playIconSize = (int)(screenHeight * 12.5 / 100.0);
        thumbnailSize = (int)(screenHeight * 18.75 / 100.0);


    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.row_songs, parent, false);
        RecyclerView.ViewHolder vh = new SongViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            // Holders are recycled, so every branch below sets its view fully and no text, image
            // or colour filter from an earlier song remains.
            final Song song = songs.get(position);
            SongViewHolder songHolder = (SongViewHolder) holder;
            songHolder.nameText.setText(song.getTitle());

            // A null or empty artist falls back to the localized unknown-artist string.
            if (song.getArtist() != null && !song.getArtist().equals("")) {
                songHolder.artistText.setText(song.getArtist());
            } else {
                songHolder.artistText.setText(resources.getString(R.string.artist_unknown));
            }

            // A null path, the text "null" in any case, or an empty path shows the placeholder
            // directly; otherwise Glide shows the placeholder until the image loads.
            if (song.getPath() != null && !song.getPath().equalsIgnoreCase("null") && !song.getPath().equalsIgnoreCase("")) {
                Glide.with(activity).load(song.getPath()).placeholder(R.drawable.row_no_image)
                        .into(songHolder.iconImage);
            } else {
                songHolder.iconImage.setImageResource(R.drawable.row_no_image);
            }

            //update play icon
            if (MusicService.getInstance().getCurrentSong().getId() == song.getId()) {
                if (MusicService.getInstance().getCurrentSong().getTrackNumber() == 1) {
                    // The filter is cleared so the animation keeps its own colours rather than the
                    // tint a recycled holder may still carry.
                    songHolder.playImage.setColorFilter(null);
                    Glide.with(activity).load(R.raw.play_anim).into(songHolder.playImage);
                } else {
                    songHolder.playImage.setImageResource(R.drawable.play_stop);
                    songHolder.playImage.setColorFilter(resources.getColor(R.color.colorimageblue), PorterDuff.Mode.SRC_ATOP);

                }
            } else {
                songHolder.playImage.setImageResource(R.drawable.row_play);
                songHolder.playImage.setColorFilter(resources.getColor(R.color.colorimage),PorterDuff.Mode.SRC_ATOP);
            }

            //play song
            songHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // delay so the ripple effect shows before playing
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The index is read from the holder when the delayed task runs, not
                            // from the position captured at bind time. A row that has left the
                            // list meanwhile has no position and plays nothing.
                            int index = holder.getAdapterPosition();
                            if (index == RecyclerView.NO_POSITION) {
                                return;
                            }
                            Song tSong = songs.get(index);
                            DialogHelper.playFromList(index, sourceId, songs, false);
                            // Builds a new Song from the tapped item's fields plus its row index
                            // instead of passing the list item itself.
                            MusicService.getInstance().setCurrentSong(new Song(tSong.getId(), tSong.getTitle(),
                                    tSong.getArtist(), tSong.getAlbum(), tSong.getPath(), index,
                                    3));
                            MusicService.getInstance().play(tSong.getAlbum(),tSong.getId());

                        }
                    }, resources.getInteger(R.integer.ripple_anim_delay));
                }
            });

        }

    }

    @Override
    public String getSectionTitle(int pos) {
        // Uses the title's first character, so titles must be non-empty; "Abba" gives "A", while
        // "9 Lives" or a non-ASCII letter gives "#" because the pattern accepts only ASCII
        // letters.
        String label = String.valueOf(songs.get(pos).getTitle().charAt(0));
        if (!label.matches("[a-zA-Z]")) {
            label = "#";
        }
        return label.toUpperCase();
    }

    /**
     * Inner class, so it reads the adapter's computed sizes and typefaces when each row view is
     * inflated.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutMain,dataLayout;
        private ImageView iconImage;
        private TextView nameText, artistText;
        private ImageView playImage;

        SongViewHolder(View itemView) {
            super(itemView);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.layout_main);
            layoutMain.setPadding(0, rowVerticalPadding, 0, rowVerticalPadding);

            iconImage = (ImageView) itemView.findViewById(R.id.img_icon);
            iconImage.getLayoutParams().width = thumbnailSize;
            iconImage.getLayoutParams().height = thumbnailSize;

            dataLayout = (LinearLayout) itemView.findViewById(R.id.layout_data);
            dataLayout.setPadding(dataLeftPadding, 0, smallPadding,0);

            nameText = (TextView) itemView.findViewById(R.id.txt_song_name);
            nameText.setTypeface(titleTypeface);
            nameText.setPadding(0, 0, 0, textBottomPadding);

            artistText = (TextView) itemView.findViewById(R.id.txt_artist_name);
            artistText.setTypeface(artistTypeface);

            playImage = (ImageView) itemView.findViewById(R.id.img_play);
            // The play icon is shrunk by the inset, for example 240 minus 30 gives 210 pixels on a
            // 1920-pixel-high screen.
            playImage.getLayoutParams().width = playIconSize - playIconInset;
            playImage.getLayoutParams().height = playIconSize - playIconInset;
            playImage.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);


        }
    }

}
