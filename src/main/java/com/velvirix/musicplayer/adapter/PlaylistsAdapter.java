/*
 * Shows playlists as fixed-height cards with art, name and track count, and offers rename and
 * delete for playlists of type 5 through a popup anchored on the option icon. The adapter opens
 * its own PlaylistDatabase and computes pixel sizes once from the screen in initDimensions. A card
 * tap launches PlaylistSongsActivity with the playlist's id, type and name. Rename and delete go
 * through DialogHelper dialogs. Their callbacks change the shared playlists list and call
 * notifyDataSetChanged, and a delete changes the list only when the database reports success.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.PlaylistSongsActivity;
import com.velvirix.musicplayer.d.ConfirmCallback;
import com.velvirix.musicplayer.d.PlaylistCallback;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.g.DialogHelper;

import java.util.ArrayList;

public class PlaylistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Playlist> playlists = new ArrayList<>();
    private Activity activity;
    private PlaylistDatabase playlistDatabase;
    private int screenHeight;
    private int screenWidth;
    private Resources resources;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private int smallPadding;
    private int optionIconSize;
    private int detailPadding;
    private int rowHeight;
    private int padding;
    private HomeActivity homeActivity;

    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        FrameLayout layoutMain;
        ImageView imgIcon;
        LinearLayout layoutDetail;
        LinearLayout layoutData;
        TextView txtPlaylistName;
        TextView txtTotalSongs;
        ImageView imgOption;

        PlaylistViewHolder(View view) {
            super(view);
            this.layoutMain = (FrameLayout) view.findViewById(R.id.layout_main);
            // rowHeight fixes the card height: 519 pixels on a 1920-high screen.
            this.layoutMain.getLayoutParams().height = rowHeight;
            this.layoutMain.setPadding(padding, padding, padding, padding);
            this.imgIcon = (ImageView) view.findViewById(R.id.img_icon);
            this.layoutDetail = (LinearLayout) view.findViewById(R.id.layout_detail);
            this.layoutDetail.setPadding(0, detailPadding * 2, 0, 0);
            this.layoutData = (LinearLayout) view.findViewById(R.id.layout_data);
            this.layoutData.setPadding(padding, 0, padding / 2, 0);
            this.txtPlaylistName = (TextView) view.findViewById(R.id.txt_playlist_name);
            this.txtPlaylistName.setTypeface(primaryTypeface);
            this.txtTotalSongs = (TextView) view.findViewById(R.id.txt_total_songs);
            this.txtTotalSongs.setTypeface(primaryTypeface);
            this.imgOption = (ImageView) view.findViewById(R.id.img_option);
            // The option icon box is two optionIconSize plus one padding: 33 * 2 + 23 = 89 pixels
            // on a 1080-wide screen. showOptionsMenu reuses this sum to place the popup.
            this.imgOption.getLayoutParams().width = (optionIconSize * 2) + padding;
            this.imgOption.getLayoutParams().height = (optionIconSize * 2) + padding;
            this.imgOption.setPadding(padding, padding, padding, padding);
        }
    }

    public PlaylistsAdapter(ArrayList<Playlist> playlists, Activity activity, Resources resources, int screenHeight, int screenWidth, Typeface primaryTypeface, Typeface secondaryTypeface, HomeActivity homeActivity) {
        this.playlists = playlists;
        this.activity = activity;
        // Each adapter opens its own database helper on the activity, used by both the rename
        // dialog and the delete.
        this.playlistDatabase = new PlaylistDatabase(this.activity);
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
        // For a 1080 by 1920 screen: smallPadding is 20, detailPadding 39, padding 23 (23.63
        // truncated), optionIconSize 33 and rowHeight 519.
        this.smallPadding = (int) (screenHeight * 1.042 / 100.0);
        this.detailPadding = (int) (screenHeight * 2.083 / 100.0);
        this.padding = (int) (screenWidth * 2.188 / 100.0);
        this.optionIconSize = (int) (screenWidth * 3.125 / 100.0);
        this.rowHeight = (int) (screenHeight * 27.083 / 100.0);
    }

    @Override
    public int getItemCount() {
        return this.playlists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_playlist, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            final Playlist playlist = this.playlists.get(position);
            final PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
            playlistViewHolder.txtPlaylistName.setText(playlist.getName());
            // The value from getPosition is the number shown before the tracks_title string; for
            // example, 12 gives "12 " followed by that label.
            playlistViewHolder.txtTotalSongs.setText(playlist.getPosition() + " " + this.resources.getString(R.string.tracks_title));
            // The description is loaded as the image path. Null, empty, or "null" in any case
            // gives the playlist placeholder; otherwise Glide loads it.
            if (playlist.getDescription() == null || playlist.getDescription().equalsIgnoreCase("null") || playlist.getDescription().equalsIgnoreCase("")) {
                playlistViewHolder.imgIcon.setImageResource(R.drawable.playlist_no_img);
            } else {
                Glide.with(this.activity).load(playlist.getDescription()).placeholder(R.drawable.playlist_no_img).into(playlistViewHolder.imgIcon);
            }
            playlistViewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, PlaylistSongsActivity.class);
                    intent.putExtra(PlaylistSongsActivity.EXTRA_PLAYLIST_ID, playlist.getId());
                    intent.putExtra(PlaylistSongsActivity.EXTRA_PLAYLIST_TYPE, playlist.getType());
                    intent.putExtra(PlaylistSongsActivity.EXTRA_PLAYLIST_NAME, playlist.getName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    if (homeActivity != null) {
                        homeActivity.countAndShowInterstitial();
                    }
                }
            });
            // Only playlists of type 5 offer the options menu.
            if (playlist.getType() == 5) {
                playlistViewHolder.imgOption.setVisibility(View.VISIBLE);
            } else {
                // The icon is hidden explicitly so a holder recycled from a type 5 playlist does
                // not keep it.
                playlistViewHolder.imgOption.setVisibility(View.GONE);
            }
            playlistViewHolder.imgOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type is checked again at click time, so other playlists never open the
                    // menu even if the icon were shown.
                    if (playlist.getType() == 5) {
                        // The position captured at bind picks the playlist the menu acts on.
                        showOptionsMenu(playlistViewHolder.imgOption, position);
                    }
                }
            });
        }
    }

    public void showOptionsMenu(View view, final int position) {
        // Sizes for a 1080-wide screen: popupWidth is 843 and popupPadding 54, and the window
        // itself is half of popupWidth, 421 pixels.
        int popupWidth = (int) (screenWidth * 78.125 / 100.0);
        int popupPadding = (this.screenWidth * 5) / 100;
        // Inflated with no parent, so the root's layout attributes are not applied; the size comes
        // from setWidth and setHeight instead.
        View popupView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_options, null);
        final PopupWindow popupWindow = new PopupWindow(this.activity);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(popupWidth / 2);
        // The height follows the list.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        ((LinearLayout) popupView.findViewById(R.id.layout_popup)).setPadding(popupPadding, 0, popupPadding, 0);
        ListView listView = (ListView) popupView.findViewById(R.id.lst_items);
        ArrayList<String> items = new ArrayList<>();
        // Item order matters: the click handler below treats index 0 as Rename and index 1 as
        // Delete.
        items.add("Rename");
        items.add("Delete");
        listView.setAdapter(new StringListAdapter(this.activity, this.screenHeight, this.screenWidth, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int which, long id) {
                if (which == 0) {
                    // Passing the playlist's id and name reuses the create dialog for renaming.
                    // Only onPlaylistRenamed acts, updating the name in the list and redrawing.
                    DialogHelper.showCreatePlaylistDialog(activity, screenWidth, screenHeight, primaryTypeface, secondaryTypeface, playlistDatabase, playlists.get(position).getId(), playlists.get(position).getName(), new PlaylistCallback() {
                        @Override
                        public void onDialogDismissed() {
                        }

                        @Override
                        public void onPlaylistCreated(int playlistId) {
                        }

                        @Override
                        public void onPlaylistRenamed(String name) {
                            playlists.get(position).setName(name);
                            // notifyDataSetChanged redraws every row, not just the renamed one.
                            notifyDataSetChanged();
                        }
                    });
                } else if (which == 1) {
                    DialogHelper.showAlertDialog(activity, screenWidth, screenHeight, primaryTypeface, secondaryTypeface, resources.getString(R.string.alert_delete_playlist), new ConfirmCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            // Removal from the list and the redraw happen only when deletePlaylist
                            // returns true, so a failed delete leaves the row in place.
                            if (playlistDatabase.deletePlaylist(playlists.get(position).getId())) {
                                playlists.remove(position);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
                // The popup is dismissed right after any item tap, before the dialog it opened is
                // answered.
                popupWindow.dismiss();
            }
        });
        // Opens the popup above the anchor when the list height is known.
        int listHeight = DialogHelper.measureListHeight(listView);
        // Example with a measured list of 200 pixels on a 1080-wide screen: the x offset is -421 +
        // 66 + 23 = -332, so the popup's right edge lines up with the 89-pixel icon's right edge.
        // The y offset is -200 - 89 = -289, which moves it up from the icon's bottom by the list
        // height plus the icon box, ending at the icon's top. A height of 0 or less drops it below
        // the anchor at default offsets.
        if (listHeight > 0) {
            popupWindow.showAsDropDown(view, -(popupWidth / 2) + (this.optionIconSize * 2) + this.padding, -listHeight - ((this.optionIconSize * 2) + this.padding));
        } else {
            popupWindow.showAsDropDown(view);
        }
    }
}
