/*
 * Shows the details of one song whose MediaStore id arrives in the SONG_ID_EXTRA intent extra.
 * onCreate reads resources and the display size, sizes the views as screen percentages, binds the
 * art image, header and detail list, and starts a banner and a full-screen ad. loadSongDetails
 * then queries the song and its album on the main thread, reads further tags from the audio file,
 * and fills the label and value rows that the adapter shows. The album art path found during that
 * query decides between a Glide load and a bundled placeholder image. toDisplayPath and
 * formatFileSize produce the path and size texts.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.SongDetailAdapter;
import com.velvirix.musicplayer.e.SongDetail;
import com.velvirix.musicplayer.g.DialogHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SongDetailActivity extends Activity implements View.OnClickListener

{

    String logTag = "SongDetailActivity";
    /**
     * Key of the long extra that carries the song's MediaStore id; a missing or non-positive value
     * leads to the error toast.
     */
    public static String SONG_ID_EXTRA = "song_id";
    private ImageView backButton,artImage;
    private LinearLayout headerLayout;
    private RecyclerView detailList;
    private View shadowView;
    private int screenWidth, screenHeight;
    private SongDetailAdapter detailAdapter;
    private int vSpaceS, vSpaceM, vSpaceL;
    private int hSpaceS, hSpaceM, hSpaceL, hSpaceXl;
    private int backIconSize, artSize;
    private Activity activity;
    private Typeface iconTypeface, textTypeface;
    private Resources resources;
    /**
     * Stays 0 unless the extra holds a value; 0 and negative ids are treated as no song.
     */
    private long songId = 0;
    /**
     * Set from the album row's art column, so it can become null, which the art check in
     * loadSongDetails handles.
     */
    private String artPath = "";
    /**
     * Rows shown by detailAdapter, in the order loadSongDetails adds them.
     */
    private ArrayList<SongDetail> details = new ArrayList<>();
    private InterstitialAd interstitialAd;

    private AdView adView;

    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {

            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_song_detail);
        initResources();
        initScreenSize();
        initDimensions();
        initViews();
        loadSongDetails();
    }




    /**
     * Rewrites the primary external storage root to /My Device; the root is used as a regular
     * expression by replaceFirst. Other paths have their first /storage/ volume segment of four
     * hex digits, a dash and four more replaced by /SD Card. Example:
     * /storage/1A2B-3C4D/Music/a.mp3 becomes /SD Card/Music/a.mp3, and a path matching neither
     * case comes back unchanged. A null path throws.
     */
    public static String toDisplayPath(String path)
    {
        // Replace the storage root with a readable label
        if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()))
            return path.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), "/My Device");


        return path.replaceFirst("/storage/\\p{XDigit}{4}-\\p{XDigit}{4}", "/SD Card");
    }

    private void initResources()
    {
        activity = this;
        resources = getResources();
        iconTypeface = DialogHelper.loadMediumBoldFont(activity);
        textTypeface = DialogHelper.loadRegularFont(activity);
        details.clear();
    }

    private void initScreenSize()
    {
        Display display = getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else
        {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Sizes are percentages of the screen, truncated as in SearchSongsActivity but with their own
     * factors. Example on 1080x1920: artSize = 1920*41.667/100 = 800.0 -> 800, vSpaceL =
     * 1920*10.412/100 = 199.9 -> 199, backIconSize = 1080*10.938/100 = 118.1 -> 118.
     */
    private void initDimensions()
    {
        vSpaceS = (int) ((screenHeight * 0.416) / 100.0);
        vSpaceM = (int) ((screenHeight * 2.083) / 100.0);
        vSpaceL = (int) ((screenHeight * 10.412) / 100.0);

        artSize = (int) ((screenHeight * 41.667) / 100.0);

        hSpaceS = (int) ((screenWidth * 1.563) / 100.0);
        hSpaceM = (int) ((screenWidth * 3.125) / 100.0);
        hSpaceL = (int) ((screenWidth * 4.688) / 100.0);
        backIconSize = (int) ((screenWidth * 10.938) / 100.0);
        hSpaceXl = (int) ((screenWidth * 15.625) / 100.0);
    }

    private void initViews()
    {

        artImage = (ImageView) findViewById(R.id.img_icon);
        // Only the height is set here; the width stays as the layout declares it.
        artImage.getLayoutParams().height = artSize;

        shadowView = findViewById(R.id.view_shadow);
        shadowView.getLayoutParams().height = vSpaceL;

        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        headerLayout.setPadding(hSpaceS, vSpaceM, hSpaceS, vSpaceM);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.getLayoutParams().width = backIconSize;
        backButton.getLayoutParams().height = backIconSize;
        backButton.setPadding(hSpaceM, hSpaceM, hSpaceM, hSpaceM);
        backButton.setOnClickListener(this);

        detailList = (RecyclerView) findViewById(R.id.list_detail);
        detailList.setPadding(hSpaceL, 0, hSpaceL, 0);
        detailList.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        detailList.addItemDecoration(dividerDecoration);
        detailAdapter = new SongDetailAdapter(details, activity, resources, screenHeight, screenWidth, iconTypeface, textTypeface);
        detailList.setAdapter(detailAdapter);


        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // The full-screen unit id comes from a string resource and must be set before
        // loadInterstitialAd requests an ad.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(resources.getString(R.string.ADMOB_FULL_SCREEN_UNIT_ID));

        loadInterstitialAd();
    }


    /**
     * Starts a request only when no full-screen ad is loading or already loaded, and shows the ad
     * as soon as it loads, so it appears over this screen shortly after opening. onAdLoaded checks
     * isLoaded again before calling show.
     */
    private void loadInterstitialAd()
    {

        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())
        {
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    if (interstitialAd != null && interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                    }
                }
            });
        }
    }


    /**
     * Called once from onCreate after initViews, because it fills the adapter's list and writes
     * into artImage; both queries and the file read run on the main thread.
     */
    private void loadSongDetails()
    {
        details.clear();

        try
        {
            // getExtras returns null when the intent has no extras; the exception that follows is
            // swallowed and songId stays 0.
            songId = getIntent().getExtras().getLong(SONG_ID_EXTRA);
        } catch (Exception e)
        {

        }

        if (songId <= 0)
        {
            Toast.makeText(activity, resources.getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
        } else
        {

            // Selects a single music row by id, with the long songId joined in as digits; example:
            // id 42 gives is_music= 1 AND _id = 42.
            String selection = MediaStore.Audio.Media.IS_MUSIC + "= 1" + " AND " + MediaStore.Audio.Media._ID + " = " + songId;
            String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.MIME_TYPE};


            Cursor cursor = null;
            Cursor albumCursor = null;


            try
            {
                cursor = activity.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, null);

                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        // The album id is read as a string and parsed, so a null column makes
                        // Long.valueOf throw, and the outer catch then skips every row.
                        Long currentAlbumId = Long.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));


                        // A failure in this block stops adding rows but keeps the ones already
                        // added; the finally block always closes the album cursor.
                        try
                        {

                            // album cursor: for album art and album name
                            albumCursor = activity.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ALBUM},
                                    MediaStore.Audio.Albums._ID + "=" + currentAlbumId, null, null);

                            if (albumCursor != null)
                            {
                                if (albumCursor.moveToFirst())
                                {
                                    // Only the first album row is read; artPath stays empty when
                                    // no album row matches.
                                    artPath = albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
                                }
                            }

                            MediaMetadataRetriever metaData = new MediaMetadataRetriever();
                            // Opens the file at the DATA path to read album artist, genre and
                            // track number; extractMetadata returns null for any tag the file
                            // lacks.
                            metaData.setDataSource(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));

                            details.add(new SongDetail("Artist", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))));
                            details.add(new SongDetail("Album artist", metaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)));
                            details.add(new SongDetail("Title", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))));
                            // Needs the album cursor to sit on a row; if the album query returned
                            // null or no row, this line throws, and no rows from here on are
                            // added.
                            details.add(new SongDetail("Album", albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM))));

                            // DURATION is in milliseconds, and integer division by 1000 drops the
                            // fraction. Example: 215900 ms gives 215 s, then 215/60 = 3 and 215%60
                            // = 35, so 3:35; 125000 ms gives 2:05 because of the 00 pattern.
                            long duration = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))) / 1000;

                            DecimalFormat df = new DecimalFormat("00");

                            String finalDuration = (int) Math.floor(duration / 60) + ":" + df.format(duration % 60);

                            details.add(new SongDetail("Track length", finalDuration));
                            details.add(new SongDetail("Genre", metaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)));
                            details.add(new SongDetail("Year", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR))));
                            // Joining with an empty string turns a missing tag into the text null
                            // instead of a null value.
                            details.add(new SongDetail("Track number", "" + metaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)));
                            metaData.release();
                            details.add(new SongDetail("Format", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))));
                            // SIZE holds bytes and is parsed as a double for formatFileSize.
                            details.add(new SongDetail("Size", formatFileSize(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))))));

                            // The path row has its own catch, so a failure in toDisplayPath, such
                            // as a null DATA value, drops only this row.
                            try
                            {
                                details.add(new SongDetail("Path", toDisplayPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))));
                            } catch (Exception e)
                            {

                            }


                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        } finally
                        {
                            if (albumCursor != null)
                            {
                                albumCursor.close();
                            }
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }

        }

        // The art value can be null, the text null, or empty; any of these uses the bundled large
        // image, and otherwise Glide loads the file path with that image as a placeholder.
        if (artPath == null || artPath.equalsIgnoreCase("null") || artPath.equalsIgnoreCase(""))
        {
            artImage.setImageResource(R.drawable.large_no_image);
        } else
        {
            Glide.with(activity).load(artPath).placeholder(R.drawable.large_no_image).into(artImage);
        }

        // Rows are only added to the list before this point, so a single notify shows them all;
        // the list is empty if a failure came before the first add.
        detailAdapter.notifyDataSetChanged();

    }

    /**
     * Method to format file size as B, KB or MB
     **/
    public String formatFileSize(double size)
    {
        String hrSize;

        DecimalFormat dec = new DecimalFormat("#.##");

        // Comparisons are strict, so exactly 1024 bytes prints 1024 B and exactly 1048576 prints
        // 1024 KB. Examples: 1536 gives 1.5 KB and 5242880 gives 5 MB, because the #.## pattern
        // keeps at most two decimals and drops trailing zeros.
        if (size > 1024 * 1024)
        {
            hrSize = dec.format(size / (1024 * 1024)) + " MB";
        } else if (size > 1024)
        {
            hrSize = dec.format(size / 1024) + " KB";
        } else
        {
            hrSize = dec.format(size) + " B";
        }

        return hrSize;
    }


    /**
     * Requests the slide animation right after finish, the only point at which Android applies it.
     */
    private void closeActivity()
    {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Activity's default back handling finishes the activity; closeActivity then sets the slide
     * animation.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v)
    {
        if (v == backButton)
        {
            closeActivity();
        }
    }

}
