/*
 * Shows albums as rows with cover art, two sized views named cd1 and cd2, and the album name, and
 * opens an album's detail screen on tap. initDimensions computes the pixel sizes once in the
 * constructor, and AlbumViewHolder applies them as each row is created. Binding picks the cover or
 * a placeholder and switches the cd2 background to match. A tap starts AlbumDetailActivity with
 * the Album as an extra and, when a HomeActivity was passed, lets it count the tap toward an
 * interstitial.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.AlbumDetailActivity;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.e.Album;
import com.velvirix.musicplayer.widget.FastScroller;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScroller.FastScrollSectionIndexer {
    private ArrayList<Album> albums = new ArrayList<>();
    private Activity activity;
    private int screenHeight;
    private int screenWidth;
    private Resources resources;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private int namePadding;
    private int topPadding;
    private int iconSize;
    private int cd2Size;
    private int sidePadding;
    private int cd1Size;
    private HomeActivity homeActivity;

    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutMain;
        CircleImageView imgIcon;
        View viewCd2;
        View viewCd1;
        TextView txtAlbumName;

        /**
         * Runs once per holder, so the sizes fixed here hold for every album later bound to it.
         */
        AlbumViewHolder(View view) {
            super(view);
            this.layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
            // The bottom padding reuses namePadding, the same value placed above the album name.
            this.layoutMain.setPadding(sidePadding, topPadding, sidePadding, namePadding);
            this.imgIcon = (CircleImageView) view.findViewById(R.id.img_icon);
            this.imgIcon.getLayoutParams().width = iconSize;
            this.imgIcon.getLayoutParams().height = iconSize;
            this.viewCd2 = view.findViewById(R.id.view_cd2);
            this.viewCd2.getLayoutParams().width = cd2Size;
            this.viewCd2.getLayoutParams().height = cd2Size;
            this.viewCd1 = view.findViewById(R.id.view_cd1);
            this.viewCd1.getLayoutParams().width = cd1Size;
            this.viewCd1.getLayoutParams().height = cd1Size;
            this.txtAlbumName = (TextView) view.findViewById(R.id.txt_album_name);
            this.txtAlbumName.setTypeface(secondaryTypeface);
            this.txtAlbumName.setPadding(0, namePadding, 0, 0);
        }
    }

    public AlbumsAdapter(ArrayList<Album> albums, Activity activity, Resources resources, int screenHeight, int screenWidth, Typeface primaryTypeface, Typeface secondaryTypeface, HomeActivity homeActivity) {
        this.albums = albums;
        this.activity = activity;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.resources = resources;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
        this.homeActivity = homeActivity;
        initDimensions();
    }

    // Sizes are percentages of the screen height and width.
    private void initDimensions() {
        // For a 1080 by 1920 screen: namePadding is 20, topPadding 39, sidePadding 16, cd1Size 54,
        // cd2Size 67 (67.5 truncated) and iconSize 202. cd1Size uses integer arithmetic, which
        // truncates the same way.
        this.namePadding = (int) (screenHeight * 1.042 / 100.0);
        this.topPadding = (int) (screenHeight * 2.083 / 100.0);
        this.sidePadding = (int) (screenWidth * 1.563 / 100.0);
        this.cd1Size = (this.screenWidth * 5) / 100;
        this.cd2Size = (int) (screenWidth * 6.25 / 100.0);
        this.iconSize = (int) (screenWidth * 18.75 / 100.0);
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_albums, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            final Album album = this.albums.get(position);
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            albumViewHolder.txtAlbumName.setText(album.getName());
            // This is reset to circle_cd2 on every bind because a recycled holder may still carry
            // circle_cd3 from an album that had art. Only the art branch below switches it.
            albumViewHolder.viewCd2.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.circle_cd2));
            // Null, empty, or "null" in any case counts as no art.
            if (album.getAlbumArt() == null || album.getAlbumArt().equalsIgnoreCase("null") || album.getAlbumArt().equalsIgnoreCase("")) {
                albumViewHolder.imgIcon.setImageResource(R.drawable.row_no_image);
            } else {
                // dontAnimate makes Glide set the image without its fade-in transition.
                Glide.with(this.activity).load(album.getAlbumArt()).placeholder(R.drawable.row_no_image).dontAnimate().into(albumViewHolder.imgIcon);
                albumViewHolder.viewCd2.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.circle_cd3));
            }
            albumViewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, AlbumDetailActivity.class);
                    intent.putExtra(AlbumDetailActivity.EXTRA_ALBUM, album);
                    activity.startActivity(intent);
                    // The transition override comes right after startActivity, because it applies
                    // to the launch just made.
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // homeActivity may be null; the detail screen then opens with no interstitial
                    // count.
                    if (homeActivity != null) {
                        homeActivity.countAndShowInterstitial();
                    }
                }
            });
        }
    }

    @Override
    public String getSectionTitle(int position) {
        // Album names must be non-empty for charAt(0). A non-letter first character gives "#", so
        // "rock" gives "R" and "#1 Hits" gives "#".
        String firstLetter = String.valueOf(this.albums.get(position).getName().charAt(0));
        if (!firstLetter.matches("[a-zA-Z]")) {
            firstLetter = "#";
        }
        return firstLetter.toUpperCase();
    }
}
