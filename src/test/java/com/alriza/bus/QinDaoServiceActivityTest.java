/*
 * Tests QinDaoServiceActivity, which loads service points from StandInServer and shows one tab per
 * district, each with a page listing its points, plus a fab that dials a number. The second test
 * starts without the server so that the error view shows, then starts it and clicks the error view
 * to load again. Views are looked up by their text with find from BianMinFragmentTab3Test.
 */
package com.alriza.bus;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alriza.bus.view.SlidingTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

import static com.alriza.bus.BianMinFragmentTab3Test.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QinDaoServiceActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void oneTabPerAreaListsItsPointsAndTheButtonDials() throws Exception {
        StandInServer.start();
        QinDaoServiceActivity activity = Robolectric.buildActivity(QinDaoServiceActivity.class).setup().get();
        SlidingTabLayout tabs = activity.findViewById(R.id.sliding_layout);
        // The tabs only exist once the load has finished, so the test waits up to 10 seconds for
        // one of them.
        assertTrue(Phone.runUntil(() -> find(tabs, "李沧区") != null, 10));
        assertNotNull(find(tabs, "市南区"));

        find(tabs, "市北区").performClick();
        Phone.runUntil(() -> false, 1);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Clicking "市北区" selects page 1, and the view of pageData's entry 1 is that page's list,
        // with three points.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView points = (RecyclerView) activity.pageData.get(1).getView();
        assertEquals(3, points.getAdapter().getItemCount());
        assertNotNull(find(points, "台东网点"));
        assertNotNull(find(points, "台东一路8号"));
        assertNotNull(find(points, "0532-82000001"));

        activity.findViewById(R.id.fab).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The fab only opens the dialer with the number; it does not place a call.
        assertEquals("tel:0532-55501234", dial.getDataString());
    }

    @Test
    public void afterAFailedLoadTheErrorViewRetries() throws Exception {
        QinDaoServiceActivity activity = Robolectric.buildActivity(QinDaoServiceActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_view);
        // No server is running yet, so the load fails and the error view shows.
        assertTrue(Phone.runUntil(error::isShown, 10));
        StandInServer.start();
        // The server is started before the click, so the retry loads and the pager becomes
        // visible.
        error.performClick();
        assertTrue(Phone.runUntil(() -> find(activity.findViewById(R.id.sliding_layout), "市南区") != null, 10));
        assertTrue(activity.findViewById(R.id.viewpager).isShown());
    }
}
