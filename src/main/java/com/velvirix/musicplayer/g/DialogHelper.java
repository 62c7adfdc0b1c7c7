package com.velvirix.musicplayer.g;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.d.ConfirmCallback;
import com.velvirix.musicplayer.d.PlaylistCallback;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.e.Song;

import java.util.ArrayList;
import java.util.Collections;

public class DialogHelper {

    /**
     * Adds up the heights of all rows, the padding and the dividers, so the list can be sized to
     * show everything without scrolling. Every row view is created and measured, so the cost grows
     * with the number of rows.
     */
    public static int measureListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter(); //get listview's adapter
        if (listAdapter == null) {
            // pre-condition
            return 0;
        }
        int totalHeight = 0;
        // The row's height is not limited.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
        totalHeight += listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);//dont forget the dividers in between
        return totalHeight;
    }

    public static Typeface loadMediumBoldFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_medium_bold));
    }

    public static Typeface loadRegularFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
    }

    public static Typeface loadBoldFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_bold));
    }

    /**
     * Sets the service queue for a tap on songs[position]; position must be a valid index. When
     * isClicked is true, the queue is never rebuilt and only the indexes move.
     */
    public static void playFromList(int position, int listFrom, ArrayList<Song> songs, boolean isClicked) {
        boolean isNewPlay = false;
        if (!isClicked) {
            if (MusicService.getInstance().getCurrentSong() == null || MusicService.getInstance().getCurrentSong().getId() == 0) {
                isNewPlay = true;
            } else {
                // Source 3 always rebuilds the queue. Any other source rebuilds it when it differs
                // from the last source. Sources 1 and 2 also rebuild it when the stored position
                // is not this song's album id.
                if (listFrom == 3) {
                    isNewPlay = true;
                } else if (MusicService.getInstance().getLastPosition() != listFrom) {
                    isNewPlay = true;
                } else if (listFrom == 1 && MusicService.getInstance().getPosition() != songs.get(position).getAlbumId()) {
                    isNewPlay = true;
                } else if (listFrom == 2 && MusicService.getInstance().getPosition() != songs.get(position).getAlbumId()) {
                    isNewPlay = true;
                }
            }
        }

        if (isNewPlay) {
            if (listFrom == 1) {
                MusicService.getInstance().setPosition(songs.get(position).getAlbumId());
                MusicService.getInstance().setLastPosition(1);
            } else if (listFrom == 2) {
                MusicService.getInstance().setPosition(songs.get(position).getAlbumId());
                MusicService.getInstance().setLastPosition(2);
            } else if (listFrom == 0) {
                MusicService.getInstance().setLastPosition(0);
            } else if (listFrom == 3) {
                MusicService.getInstance().setLastPosition(3);
            }

            // Both the normal and the shuffled queue start from songs; only the shuffled one is
            // reordered.
            MusicService.getInstance().setQueue(songs);
            MusicService.getInstance().setShuffledQueue(songs);
            Collections.shuffle(MusicService.getInstance().getShuffledQueue());
        }

        // This is an index into songs. It only matches the service queue if songs is the list it
        // holds.
        MusicService.getInstance().setQueueIndex(position);

        // Uses the last shuffled entry with the same id. If no entry matches, the previous
        // shuffled index is kept.
        for (int i = 0; i < MusicService.getInstance().getShuffledQueue().size(); i++) {
            if (songs.get(position).getId() == MusicService.getInstance().getShuffledQueue().get(i).getId()) {
                MusicService.getInstance().setShuffledIndex(i);
            }
        }
    }

    /**
     * Sizes are percentages of the screen size W×H, truncated to whole pixels. For example, with
     * W=640 the dialog width is 580 and padding_30 is 50. With H=960, padding_20 is 39 and
     * padding_15 is 30. A playlistId above 0 renames that playlist; any other value creates a new
     * playlist.
     */
    public static void showCreatePlaylistDialog(final Context context, int W, int H, Typeface boldFont,
                                                Typeface regularFont, final PlaylistDatabase playlistDatabase,
                                                final int playlistId, String playlistName,
                                                final PlaylistCallback callback) {

        int buttonPaddingBottom = (int)(H * 1.042 / 100.0);
        int editPaddingV = (int)(H * 1.667 / 100.0);
        int padding_10 = (int)(H * 2.083 / 100.0);
        int padding_15 = (int)(H * 3.125 / 100.0);
        int padding_20 = (int)(H * 4.166 / 100.0);
        int padding_25 = (int)(W * 6.25 / 100.0);
        int padding_30 = (int)(W * 7.813 / 100.0);

        int dialogWidth = (int)(W * 90.625 / 100.0);

        final Dialog dialog = new Dialog(context);
        // Neither Back nor an outside touch closes it, so the two buttons are the only ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_playlist);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        dialog.getWindow().setWindowAnimations(R.style.CustomAnimations);

        final LinearLayout layoutMain = (LinearLayout) dialog.findViewById(R.id.layout_main);
        layoutMain.setPadding(0, padding_20, 0, 0);
        layoutMain.getLayoutParams().width = dialogWidth;

        LinearLayout layoutData = (LinearLayout) dialog.findViewById(R.id.layout_data);
        layoutData.setPadding(padding_25, 0, padding_25, padding_10);

        TextView txtHeader = (TextView) dialog.findViewById(R.id.txt_header);
        txtHeader.setTypeface(boldFont);

        // playlist name
        LinearLayout layoutPlaylistName = (LinearLayout) dialog.findViewById(R.id.layout_playlist);
        layoutPlaylistName.setPadding(padding_30, 0, padding_30, buttonPaddingBottom);

        // playlist name
        final EditText edtPlaylistName = (EditText) dialog.findViewById(R.id.edt_playlist_name);
        edtPlaylistName.setPadding(0, editPaddingV, 0, editPaddingV);
        edtPlaylistName.getLayoutParams().width = dialogWidth;
        edtPlaylistName.setTypeface(regularFont);
        edtPlaylistName.setText(playlistName);

        edtPlaylistName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the blank-name error as soon as the text changes.
                edtPlaylistName.setError(null);
            }
        });

        // ok and cancel buttons
        LinearLayout layoutOk = (LinearLayout) dialog.findViewById(R.id.layout_ok);
        layoutOk.setPadding(0, padding_15, 0, 0);

        // cancel button
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setPadding(0, padding_10, 0, padding_10);
        btnCancel.setTypeface(boldFont);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.hideKeyboard(edtPlaylistName, context);
                callback.onDialogDismissed();
                dialog.dismiss();
            }
        });

        // ok button
        TextView btnOk = (TextView) dialog.findViewById(R.id.btn_ok);
        btnOk.setPadding(0, padding_10, 0, padding_10);
        btnOk.setTypeface(boldFont);

        // The header and the OK label follow the same test as the OK action below.
        if (playlistId > 0) {
            txtHeader.setText(context.getResources().getString(R.string.header_rename_playlist));
            btnOk.setText(context.getResources().getString(R.string.btn_rename));
        } else {
            txtHeader.setText(context.getResources().getString(R.string.btn_create_playlist));
            btnOk.setText(context.getResources().getString(R.string.btn_create));
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name with only whitespace counts as blank; the dialog stays open with an
                // error.
                if (edtPlaylistName.getText().toString().trim().equalsIgnoreCase("")) {
                    edtPlaylistName.setError("Playlist name cannot be blank");
                } else {
                    if (playlistId > 0) {
                        // The trimmed name is what gets stored and passed to the callback.
                        if (playlistDatabase.renamePlaylist(playlistId, edtPlaylistName.getText().toString().trim())) {
                            callback.onPlaylistRenamed(edtPlaylistName.getText().toString().trim());
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        int id = playlistDatabase.insertPlaylist(new Playlist(edtPlaylistName.getText().toString().trim(), 5));
                        // Only an id above zero counts as success.
                        if (id > 0) {
                            callback.onPlaylistCreated(id);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                    // The dialog closes after both success and failure; a failure shows only a
                    // toast.
                    DialogHelper.hideKeyboard(edtPlaylistName, context);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    public static void showCreatePlaylistDialog(final Context context, int W, int H, Typeface boldFont,
                                                Typeface regularFont, final PlaylistDatabase playlistDatabase,
                                                final PlaylistCallback callback) {

        // Playlist id 0 means create mode, with the name field empty.
        showCreatePlaylistDialog(context, W, H, boldFont, regularFont, playlistDatabase, 0, "", callback);
    }

    /**
     * Same size rules as the playlist dialog.
     */
    public static void showAlertDialog(final Context context, int W, int H, Typeface boldFont,
                                       Typeface regularFont, String message, final ConfirmCallback callback) {

        int buttonPaddingBottom = (int)(H * 1.042 / 100.0);
        int msgPaddingTop = (int)(H * 1.667 / 100.0);
        int padding_10 = (int)(H * 2.083 / 100.0);
        int padding_15 = (int)(H * 3.125 / 100.0);
        int padding_20 = (int)(H * 4.166 / 100.0);
        int padding_25 = (int)(W * 6.25 / 100.0);
        int padding_30 = (int)(W * 7.813 / 100.0);
        int dialogWidth = (int)(W * 90.625 / 100.0);

        final Dialog dialog = new Dialog(context);
        // Closing by an outside touch calls neither onConfirm nor onCancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        dialog.getWindow().setWindowAnimations(R.style.CustomAnimations);

        final LinearLayout layoutMain = (LinearLayout) dialog.findViewById(R.id.layout_main);
        layoutMain.setPadding(0, padding_20, 0, 0);
        layoutMain.getLayoutParams().width = dialogWidth;

        LinearLayout layoutData = (LinearLayout) dialog.findViewById(R.id.layout_data);
        layoutData.setPadding(padding_25, 0, padding_25, padding_10);

        TextView txtHeader = (TextView) dialog.findViewById(R.id.txt_header);
        txtHeader.setTypeface(boldFont);

        // message
        LinearLayout layoutMessage = (LinearLayout) dialog.findViewById(R.id.layout_msg);
        layoutMessage.setPadding(padding_30, 0, padding_30, buttonPaddingBottom);

        // message
        final TextView txtMsg = (TextView) dialog.findViewById(R.id.txt_msg);
        txtMsg.setPadding(0, msgPaddingTop, 0, 0);
        txtMsg.setTypeface(regularFont);
        txtMsg.setText(message);

        // ok and cancel buttons
        LinearLayout layoutOk = (LinearLayout) dialog.findViewById(R.id.layout_ok);
        layoutOk.setPadding(0, padding_15, 0, 0);

        // cancel button
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setPadding(0, padding_10, 0, padding_10);
        btnCancel.setTypeface(boldFont);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
                dialog.dismiss();
            }
        });

        // ok button
        TextView btnOk = (TextView) dialog.findViewById(R.id.btn_ok);
        btnOk.setPadding(0, padding_10, 0, padding_10);
        btnOk.setTypeface(boldFont);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A null view is skipped. Any exception is printed and swallowed, so the caller never sees a
     * failure.
     */
    public static void hideKeyboard(View view, Context context) {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
