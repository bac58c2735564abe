/*
 * Robolectric tests of the main activity. The first builds it fully while StandInServer runs and
 * waits for the splash ad list and its picture to reach the cache for the next launch. The second
 * puts counting Page fragments in place of the activity's pages before the view pager first lays
 * out, then drives tab clicks, red-point messages and the back key. The server is started and
 * stopped inside the one test that uses it, so the other test runs without it.
 */
package com.alriza.bus;

import android.content.ContentValues;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alriza.bus.fragment.BaseFragment;
import com.alriza.bus.util.ACache;
import com.alriza.bus.util.Constants;
import com.alriza.bus.view.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Stands in for a tab's fragment until the tabs join the build. */
    public static class Page extends BaseFragment {
        /**
         * Counts how often the pager reports this page as shown; the tab test expects exactly one
         * call after tab 3 is selected.
         */
        int visible;
        /**
         * Returned to the activity's back handling: true keeps the activity open, false lets it
         * finish.
         */
        boolean consumesBack;

        @Override
        public void onVisiable() {
            visible++;
        }

        @Override
        public boolean onBackPressed() {
            return consumesBack;
        }
    }

    @Test
    public void fetchesTheSplashAdsForTheNextStart() throws Exception {
        StandInServer.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ACache cache = ACache.get(main);
            // The ad list is cached after setup has returned, so the test polls for up to the
            // given limit instead of reading it at once.
            assertTrue(Phone.runUntil(() -> cache.getAsString(SplashActivity.AD_CACHE_FNAME) != null, 10));
            String ads = cache.getAsString(SplashActivity.AD_CACHE_FNAME);
            String pic = "http://transit.example/ad/splash_ad.jpg";
            assertTrue(ads.contains(pic));
            assertFalse(ads.contains("spring.jpg"));
            // The picture is cached under the URL's hash code plus ".jpg", so the path is built
            // the same way to find the file.
            assertTrue(new File(Constants.getCachePath(main) + pic.hashCode() + ".jpg").length() > 0);
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void tabsSwitchPagesRelayRedPointsAndPagesTakeBackFirst() throws Exception {
        // Only create() runs here, so the page list can be replaced before the pager is started
        // and shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        Page[] pages = {new Page(), new Page(), new Page(), new Page()};
        main.pages.clear();
        for (Page page : pages) main.pages.add(page);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Tells the adapter its list changed; without this the pager would keep the pages it had
        // on create.
        pager.getAdapter().notifyDataSetChanged();
        controller.start().postCreate(null).resume().visible();
        TabLayout tabs = main.findViewById(R.id.tab_layout);

        tabs.getChildAt(3).performClick();
        // The condition never holds, so this waits out the limit and lets the page switch and its
        // visibility callback finish.
        Phone.runUntil(() -> false, 1);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(1, pages[3].visible);
        for (int i = 0; i < 4; i++) {
            View top = ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
            // Tab 3's first child must be fully opaque and each other tab's first child fully
            // transparent.
            assertEquals(i == 3 ? 1f : 0f, top.getAlpha(), 0f);
        }

        ContentValues point = new ContentValues();
        point.put("tab", "BianMinFragmentTab3");
        point.put("red_point", true);
        main.onFragmentInteraction(point);
        // The message names the third page's tab, so its red point is child 2 of the tab at index
        // 2.
        View redPoint = ((ViewGroup) tabs.getChildAt(2)).getChildAt(2);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        point.put("red_point", false);
        main.onFragmentInteraction(point);
        assertEquals(View.GONE, redPoint.getVisibility());

        // Back goes to the current page, index 3, first: while it consumes back the activity stays
        // open, and once it declines the activity finishes.
        pages[3].consumesBack = true;
        main.onBackPressed();
        assertFalse(main.isFinishing());
        pages[3].consumesBack = false;
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
