/*
 * Runs the home screen: a three-page tab pager for albums, songs and playlists, plus a header with
 * a search button, a mini player bar, a banner ad and a counted interstitial ad. onCreate measures
 * the screen, derives pixel sizes, binds the views and pager, then refreshes the mini player. It
 * may also show a manufacturer-specific alert, but only while a stored flag is unset. Static
 * fields let the static refreshMiniPlayer and refreshAll work without an instance. refreshAll fans
 * out refresh calls to other screens' static mini players and song adapters.
 */
package com.velvirix.musicplayer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.fragment.AlbumsFragment;
import com.velvirix.musicplayer.fragment.PlaylistsFragment;
import com.velvirix.musicplayer.fragment.SongsFragment;
import com.velvirix.musicplayer.d.ConfirmCallback;
import com.velvirix.musicplayer.f.AppPreferences;
import com.velvirix.musicplayer.g.DialogHelper;

@SuppressLint("NewApi")
public class HomeActivity extends ProgressFragment implements OnClickListener {

    private Resources resources;
    private Typeface regularFont, lightFont;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;

    /**
     * Static because the static refreshMiniPlayer and the pager adapter read them.
     */
    private static int screenWidth, screenHeight;
    private int sidePadding, iconPadding, smallPadding, tinyPadding,
            searchButtonSize;

    private LinearLayout headerLayout;
    private ImageView searchButton;
    private TextView titleText1, titleText2;

    /**
     * The bottom bar view, static so the static refresh methods can show, hide or post to it.
     */
    private static View miniPlayer;

    private static Activity activity;

    String tag = "HomeActivity";

    /**
     * Same object as activity but typed as HomeActivity, passed to each page fragment.
     */
    private HomeActivity self;

    private AppPreferences prefs;

    /**
     * Recreates the MiniPlayerBar controller each call and shows the bar only when the current
     * song has a nonzero id; this screen does not adjust any padding for it.
     */
    @SuppressLint("NewApi")
    public static void refreshMiniPlayer() {

        miniPlayerController = new MiniPlayerBar(screenHeight, screenWidth,
                activity, miniPlayer, activity) {};

        if (MusicService.getInstance() != null
                && MusicService.getInstance().getCurrentSong() != null
                && MusicService.getInstance().getCurrentSong().getId() != 0) {
            miniPlayer.setVisibility(View.VISIBLE);
        } else {
            miniPlayer.setVisibility(View.GONE);
        }

    }

    /**
     * Each call sits in its own try, so a failure in one step is swallowed and the rest still run.
     * For example, a screen whose static views were never set throws a NullPointerException. The
     * order is mini players, then song adapters, then the delayed playlist refresh.
     */
    public static void refreshAll() {

        try {
            HomeActivity.refreshMiniPlayer();
        } catch (Exception e) {

        }

        try {
            SearchSongsActivity.refreshMiniPlayer();
        } catch (Exception e) {

        }

        try {
            PlaylistSongsActivity.refreshMiniPlayer();
        } catch (Exception e) {

        }

        try {
            AlbumDetailActivity.refreshMiniPlayer();
        } catch (Exception e) {

        }

        try {
            LockScreenActivity.refreshMiniPlayer();
        } catch (Exception e) {

        }

        try {
            SongsFragment.songAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }

        try {
            AlbumDetailActivity.songAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }

        try {
            PlaylistSongsActivity.songAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }

        try {
            SearchSongsActivity.songsAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }

        try {
            // refresh the playlists after a short delay
            miniPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(playlistsFragment != null) {
                            ((PlaylistsFragment) playlistsFragment).refreshPlaylists();
                        }
                    }
                    catch (Exception e){}
                }

            }, 1000);
        } catch (Exception e) {

        }

    }

    /**
     * Three pages; the switch in getItem covers positions 0 to 2, with a songs page as fallback.
     */
    public class HomePagerAdapter extends
            FragmentPagerAdapter {

        public HomePagerAdapter(
                FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * The playlists fragment is also stored in the static playlistsFragment so refreshAll and
         * the page listener can refresh it. Any position other than 0 to 2 falls back to a songs
         * page.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = AlbumsFragment.newInstance(screenWidth, screenHeight,
                            self);
                    break;
                case 1:
                    fragment = SongsFragment.newInstance(screenWidth, screenHeight,
                            self);
                    break;
                case 2:
                    playlistsFragment = PlaylistsFragment.newInstance(screenWidth, screenHeight,
                            self);
                    fragment = playlistsFragment;
                    break;
                default:
                    fragment = SongsFragment.newInstance(screenWidth, screenHeight,
                            self);
                    break;
            }

            return fragment;

        }

        /**
         * Tab text shown to the user comes from the custom views set in addTab, which cover these
         * titles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

    }

    /**
     * The two outer tabs get a minimum width of 14 times sidePadding and lean toward the centre;
     * the middle tab gets 12 times sidePadding. For example, a width of 1080 gives sidePadding 16,
     * so the minimums are 224 and 192.
     */
    private void addTab(int position, String title) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.custom_fix_tab, null);

        TextView txtTabHeader = (TextView) view.findViewById(R.id.txt_header);
        txtTabHeader.setText(title);
        txtTabHeader.setTypeface(regularFont);
        txtTabHeader.setPadding(sidePadding, tinyPadding, sidePadding,
                tinyPadding);
        if (position == 0) {
            txtTabHeader.setGravity(Gravity.END | Gravity.BOTTOM);
            txtTabHeader.setMinWidth(sidePadding * 14);
        } else if (position == 2) {
            txtTabHeader.setGravity(Gravity.START | Gravity.BOTTOM);
            txtTabHeader.setMinWidth(sidePadding * 14);
        } else {
            txtTabHeader.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            txtTabHeader.setMinWidth(sidePadding * 12);
        }

        // The tab exists only after setupWithViewPager has created tabs from the adapter; earlier
        // this would be null.
        TabLayout.Tab tab = tabLayout.getTabAt(position);

        tab.setCustomView(view);

    }

    private void initContext() {

        activity = this;
        self = this;
        resources = getResources();

        prefs = new AppPreferences(activity);

        regularFont = DialogHelper.loadMediumBoldFont(activity);
        lightFont = DialogHelper.loadRegularFont(activity);

    }

    private void initScreenSize() {
        // get screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

    }

    private void computeDimensions() {
        // For example, a height of 1920 gives smallPadding (int)(20.0) = 20 and tinyPadding 48.
        smallPadding = (int) ((screenHeight * 1.042) / 100);
        tinyPadding = (int) ((screenHeight * 2.5) / 100);
        sidePadding = (int) ((screenWidth * 1.563) / 100);
        iconPadding = (int) ((screenWidth * 3.125) / 100);
        searchButtonSize = (int) ((screenWidth * 11.875) / 100);

    }

    private void bindViews() {

        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        headerLayout.setPadding(iconPadding + sidePadding, smallPadding,
                sidePadding, 0);

        titleText1 = (TextView) findViewById(R.id.txt_title1);
        titleText1.setTypeface(regularFont);

        titleText2 = (TextView) findViewById(R.id.txt_title2);
        titleText2.setTypeface(regularFont);

        searchButton = (ImageView) findViewById(R.id.img_search);
        searchButton.getLayoutParams().width = searchButtonSize;
        searchButton.getLayoutParams().height = searchButtonSize;
        searchButton.setPadding(iconPadding, iconPadding, iconPadding,
                iconPadding);
        searchButton.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_home);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Marks the first child of each custom tab view selected only for the current
                // page; the cast relies on addTab's inflated layout having a LinearLayout root.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    ((LinearLayout) tabLayout.getTabAt(i).getCustomView())
                            .getChildAt(0).setSelected(position == i);
                }

                try {

                    // Returning to the playlists page reloads its data each time it is selected.
                    if(position == 2 && playlistsFragment != null) {

                        ((PlaylistsFragment) playlistsFragment).refreshPlaylists();
                    }
                } catch (Exception e){}

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter = new HomePagerAdapter(
                getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive while the songs page, index 1, is shown first.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(1);

        // Creates tabs from the adapter; this must come before the addTab calls, which fetch those
        // tabs by index.
        tabLayout.setupWithViewPager(viewPager);

        addTab(0, resources.getString(R.string.tab_albums));
        addTab(1, resources.getString(R.string.tab_songs));
        addTab(2, resources.getString(R.string.tab_playlists));

        miniPlayer = findViewById(R.id.layout_bottom);

        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(adListener);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);


        // The interstitial is created once here, and the first load is requested straight away so
        // an ad may be ready by the fifth count.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(resources.getString(R.string.ADMOB_FULL_SCREEN_UNIT_ID));
        loadInterstitial();

    }

    private void loadInterstitial() {
        // Skips the request while one is pending or an ad is already waiting, so repeated calls do
        // not stack loads.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private InterstitialAd interstitialAd;

    /**
     * The counter persists in prefs. Calls one to four only increment it; the fifth resets it to 0
     * and shows the ad when interstitialAd.isLoaded() holds. The listener's onAdClosed callback
     * reloads through loadInterstitial.
     */
    public void countAndShowInterstitial() {
        prefs.setAdAfterClick(prefs.getAdAfterClick() + 1);

        // Using >= means a stored value above 5 also resets and triggers the ad.
        if (prefs.getAdAfterClick() >= 5) {
            prefs.setAdAfterClick(0);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }
            });
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Only reveals the banner; this screen keeps no ad height.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
        }
    };

    private AdView adView;

    @Override
    public void onClick(View v) {
        // Opens the search screen with a slide-left transition.
        if (v == searchButton) {
            startActivity(new Intent(activity, SearchSongsActivity.class));
            activity.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    private static MiniPlayerBar miniPlayerController;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_home);

        // initContext must run first because the later steps use activity, fonts and prefs;
        // refreshMiniPlayer needs miniPlayer bound in bindViews.
        initContext();
        initScreenSize();
        computeDimensions();
        bindViews();

        refreshMiniPlayer();

        // The flag is set right after the call whether or not a dialog was shown, so the
        // manufacturer check runs only while the flag is unset.
        if (!prefs.isXiaomiCheck()) {
            showXiaomiAlert();
            prefs.setXiaomiCheck(true);
        }
    }

    /**
     * Set by the pager adapter's getItem for position 2; null until that page is created.
     */
    private static Fragment playlistsFragment = null;

    /**
     * Compares Build.MANUFACTURER, ignoring case, with a name held in a string resource. On
     * confirm it starts a component whose package and class come from string resources. A failure
     * such as that component not existing is swallowed, and cancel does nothing.
     */
    private void showXiaomiAlert() {

        try {
            if (resources.getString(R.string.xiaomi_name).equalsIgnoreCase(
                    Build.MANUFACTURER)) {
                DialogHelper.showAlertDialog(activity, screenWidth,
                        screenHeight, regularFont, lightFont,
                        resources.getString(R.string.alert_xiaomi),
                        new ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                try {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(
                                            resources
                                                    .getString(R.string.xiaomi_package),
                                            resources
                                                    .getString(R.string.xiaomi_class)));
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        } catch (Exception e) {

        }

    }

}
