/*
 * Robolectric tests of the services grid page of the main screen, run on a 360×640 dp screen. Each
 * test builds MainActivity, finds the BianMinFragmentTab3 among its pages, and waits with
 * Phone.runUntil for server or cached data to show. find, card and tabRedPoint walk the view tree
 * by shown text and by fixed child positions, so they break if the card or tab layouts change.
 */
package com.alriza.bus;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alriza.bus.fragment.tab3.BianMinFragmentTab3;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.util.DateHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BianMinFragmentTab3Test {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The first shown view under root whose text is the given one, or null. */
    static View find(View root, String text) {
        // contentEquals compares against any CharSequence, styled text included. isShown leaves
        // out views that are hidden themselves or sit inside a hidden parent. The search is
        // depth-first, with children in index order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private MainActivity main;

    private View grid() {
        // Each call builds a fresh activity and keeps it in main, which the card clicks and
        // tabRedPoint use later.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Object page : main.pages) {
            if (page instanceof BianMinFragmentTab3) return ((BianMinFragmentTab3) page).getView();
        }
        throw new AssertionError("no services page");
    }

    private static View card(View grid, String title) {
        // A card's clickable root sits two levels above its title text.
        return (View) find(grid, title).getParent().getParent();
    }

    private View tabRedPoint() {
        // Takes the third tab (index 2) and, within it, its third child as the red dot.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(2)).getChildAt(2);
    }

    @Test
    public void gridShowsBuiltInAndServerCardsByCategoryAndOpensThem() throws Exception {
        StandInServer.start();
        View grid = grid();
        assertTrue(Phone.runUntil(() -> find(grid, "天气查询") != null, 10));
        RecyclerView rlv = grid.findViewById(R.id.rlv);
        // two headers, four built-in cards, one more bus service and two others; the unknown category is left out
        assertEquals(9, rlv.getAdapter().getItemCount());
        assertNotNull(find(grid, "公交服务"));
        assertNotNull(find(grid, "其他"));
        assertNotNull(find(grid, "定制公交"));
        assertNull(find(grid, "招聘信息"));
        // The server's answer is kept in the default prefs under bianjson, the same key that
        // offlineTheCachedCardsShow fills by hand.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("bianjson", "").contains("天气查询"));

        card(grid, "琴岛通网点").performClick();
        assertEquals(QinDaoServiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        card(grid, "天气查询").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("天气查询", page.getTitle().toString());
        // The card's URL is loaded into the page's WebView, and the card title becomes the page
        // title.
        assertEquals("http://transit.example/bianmin/weather.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void offlineTheCachedCardsShow() throws Exception {
        // With no server started, only this cached JSON and the built-in cards can fill the grid;
        // the JSON holds one card in category 其他.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bianjson",
                "{\"url\":[{\"des\":\"离线卡片\",\"url\":\"http://transit.example/x.html\",\"imageurl\":\"\",\"bgcolor\":\"#43A047\",\"sort\":\"5\",\"category\":\"其他\"}]}").commit();
        View grid = grid();
        assertTrue(Phone.runUntil(() -> find(grid, "离线卡片") != null, 10));
        // A built-in card shows next to the cached one.
        assertNotNull(find(grid, "琴岛通卡"));
    }

    @Test
    public void serverErrorTextIsToasted() throws Exception {
        StandInServer.start();
        HttpService.init("");
        grid();
        // Only the toast text is checked; the grid's contents are not asserted here.
        assertTrue(Phone.runUntil(() -> "请更新到最新版本".equals(ShadowToast.getTextOfLatestToast()), 10));
    }

    @Test
    public void newUnreadNoticeRaisesRedPointsUntilTheNoticesAreOpened() throws Exception {
        // Install and read times are both set to the same past day, so the notices the server
        // returns count as new and unread.
        long before = DateHelper.getTimeFromString("2025-06-01", "yyyy-MM-dd");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("install_time", before).putLong("read_time", before).commit();
        StandInServer.start();
        View grid = grid();
        assertTrue(Phone.runUntil(() -> tabRedPoint().getVisibility() == View.VISIBLE && find(grid, "公告通知") != null, 10));
        View noticeCard = card(grid, "公告通知");
        // The card's dot is found through child index 0 on three levels below the card's root.
        View gridPoint = ((ViewGroup) ((ViewGroup) ((ViewGroup) noticeCard).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, gridPoint.getVisibility());

        noticeCard.performClick();
        Intent notices = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        // All 20 notices reach the notices screen as one parcelable list.
        assertEquals(20, notices.getParcelableArrayListExtra("data").size());
        // The notices screen returns with RESULT_CANCELED, and the dots are still expected to
        // clear, so marking them read does not depend on the result code.
        shadowOf(main).receiveResult(notices, android.app.Activity.RESULT_CANCELED, null);
        // A condition that is never true just runs queued work for the whole limit of 1.
        Phone.runUntil(() -> false, 1);
        assertEquals(View.GONE, tabRedPoint().getVisibility());
        // The card is looked up again, since the grid may have rebound its views.
        View point = ((ViewGroup) ((ViewGroup) ((ViewGroup) card(grid, "公告通知")).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(View.GONE, point.getVisibility());
    }

    @Test
    public void aRebuiltViewShowsEachCardOnce() throws Exception {
        StandInServer.start();
        View first = grid();
        assertTrue(Phone.runUntil(() -> find(first, "天气查询") != null, 10));
        BianMinFragmentTab3 page = null;
        for (Object each : main.pages) {
            if (each instanceof BianMinFragmentTab3) page = (BianMinFragmentTab3) each;
        }
        // Detaching and attaching destroy and rebuild the fragment's view while the same fragment
        // instance survives, so cards held by the instance must not be added a second time.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        View again = page.getView();
        assertTrue(Phone.runUntil(() -> find(again, "天气查询") != null, 10));
        // The rebuilt grid has the same 9 items as the first build.
        assertEquals(9, ((RecyclerView) again.findViewById(R.id.rlv)).getAdapter().getItemCount());
    }
}
