/*
 * Tests HomeActivity: its three tabs move the ViewPager and mark the chosen tab's header selected,
 * and the search icon opens SearchSongsActivity. An auto-start alert appears for one device maker,
 * only on the first start, and never for other makers. A recreated Home keeps its tab padding and
 * can still show and cancel the playlist dialog.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.SearchSongsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LibraryHomeTest {

    @Test
    public void tabsSwitchPagesAndSearchButtonOpensSearch() throws Exception {
        Host host = new Host(true);
        Activity home = Library.home(host);
        TabLayout tabs = home.findViewById(R.id.tab_home);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(0).select();
        host.run(500);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        // Selection shows on each tab's custom view, not only in the TabLayout.
        assertTrue(tabs.getTabAt(0).getCustomView().findViewById(R.id.txt_header).isSelected());
        assertFalse(tabs.getTabAt(1).getCustomView().findViewById(R.id.txt_header).isSelected());

        home.findViewById(R.id.img_search).performClick();
        assertTrue(host.follow(home) instanceof SearchSongsActivity);
    }

    @Test
    public void xiaomiAlertShowsOnlyOnTheFirstStart() throws Exception {
        // Set before the launch so HomeActivity sees this maker while starting.
        ShadowBuild.setManufacturer("xiaomi");
        Host host = new Host(true);
        host.launch(HomeActivity.class, new Intent());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("To keep music playing in the background, allow this app to auto-start in your phone's security settings.",
                ((TextView) alert.findViewById(R.id.txt_msg)).getText().toString());

        host.launch(HomeActivity.class, new Intent());
        // A second launch makes no new dialog: the latest one is still the one from the first
        // start.
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeMadeAgainByTheSystemSizesItsTabsAndKeepsThePlaylistDialog() throws Exception {
        Host host = new Host(true);
        // Built through a Robolectric controller rather than host.launch, so recreate can rebuild
        // it as the system would.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        host.run(0);
        int padding = controller.get().findViewById(R.id.list_songs).getPaddingLeft();
        controller.recreate();
        host.run(0);
        Activity home = controller.get();
        // The padding depends on the screen, so it must be set at all and stay the same after
        // recreation.
        assertTrue(padding > 0);
        assertEquals(padding, home.findViewById(R.id.list_songs).getPaddingLeft());

        PlaylistsTabTest.showTab(host, home, 2);
        home.findViewById(R.id.btn_create_playlist).performClick();
        // Cancel on the create dialog must close it after recreation too.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        host.run(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noXiaomiAlertOnOtherMakers() throws Exception {
        ShadowBuild.setManufacturer("Google");
        new Host(true).launch(HomeActivity.class, new Intent());
        // With another maker no dialog is made at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
