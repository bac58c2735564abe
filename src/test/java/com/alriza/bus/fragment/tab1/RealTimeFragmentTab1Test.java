/*
 * Exercises the real-time tab inside MainActivity under Robolectric. It covers favourites with
 * stop counts, deleting and drag-reordering them, route search and its history, the nearby-stops
 * list, the ad strip, and favourites whose stop is not in the database. Before each test the
 * bundled database is copied over the app's own and StandInServer is started. Tests seed Sugar
 * records first, then call open(), which builds MainActivity and finds the tab. The local runUntil
 * advances both the main looper and real time, so background requests can finish while posted UI
 * work runs.
 */
package com.alriza.bus.fragment.tab1;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alriza.bus.AuthorActivity;
import com.alriza.bus.MainActivity;
import com.alriza.bus.NearDetailActivity;
import com.alriza.bus.R;
import com.alriza.bus.RouteActivity;
import com.alriza.bus.db.BusDB;
import com.alriza.bus.entity.sugar.FavEntity;
import com.alriza.bus.entity.sugar.RouteSearchHistoryEntity;
import com.alriza.bus.fragment.BaseFragment;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeFragmentTab1Test.WidgetSpy.class)
public class RealTimeFragmentTab1Test {

    /** Records what the home-screen widget is told (Robolectric's AppWidgetManager drops it). */
    @Implements(AppWidgetManager.class)
    public static class WidgetSpy extends ShadowAppWidgetManager {
        int toldView;

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            toldView = viewId;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private RealTimeFragmentTab1 tab;

    @Before
    public void bundledDbAndServer() throws Exception {
        File db = app.getDatabasePath(BusDB.DB_NAME);
        // The databases directory may not exist yet in a fresh application.
        db.getParentFile().mkdirs();
        // REPLACE_EXISTING overwrites any database already at that path, so each test starts from
        // the bundled file. The source path is relative to the working directory.
        Files.copy(Paths.get("src/main/assets/qingdaobus.db"), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        StandInServer.start();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // Runs seconds * 20 rounds of 50 ms, so with seconds = 10 the condition is checked up to
        // 200 times over about 10 seconds.
        for (int i = 0; i < seconds * 20; i++) {
            if (done.getAsBoolean()) return true;
            // Advances the main looper's clock by 50 ms and runs whatever became due, then sleeps
            // the same real time so other threads can progress.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // One last check after the time runs out.
        return done.getAsBoolean();
    }

    private static FavEntity fav(String routeId, String routeName, String station, String stationId, int direction, int sid) {
        FavEntity fav = new FavEntity();
        fav.setRouteid(routeId);
        fav.setRoutename(routeName);
        fav.setStationname(station);
        fav.setStationid(stationId);
        fav.setDirection(direction);
        fav.setTitle(routeName + "方向");
        fav.setFastparams("");
        fav.setKongtiaoParams("");
        fav.setFastcolors("");
        // The tests read favourites back ordered by "sid DESC" and expect the one with the higher
        // sid to be the first row.
        fav.setSid(sid);
        SugarRecord.save(fav);
        return fav;
    }

    private void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is the last RealTimeFragmentTab1 among the activity's fragments. If there is
        // none, tab stays null and later calls fail.
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof RealTimeFragmentTab1) tab = (RealTimeFragmentTab1) page;
        }
        // One second of idling lets the tab's first loads run.
        runUntil(() -> false, 1);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE, including an INVISIBLE one, drops out together with its
        // whole subtree.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Texts are collected depth first in child order, empty ones included, so tests can pick
        // them by position.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private RecyclerView list(int id) {
        return tab.getView().findViewById(id);
    }

    @Test
    public void favouritesShowStopsToGoOrNoResultAndOpenTheRouteScreen() throws Exception {
        fav("1", "1路", "台东", "5", 1, 1);
        fav("801", "801路", "黄岛", "3", 1, 0);
        open();
        RecyclerView rlv = list(R.id.rlv);
        // Waits until both rows are attached and the second row carries its expected text.
        assertTrue(runUntil(() -> rlv.getChildCount() == 2 && texts(rlv.getChildAt(1)).contains("暂无结果"), 10));
        List<String> first = texts(rlv.getChildAt(0));
        assertEquals("1路  台东", first.get(0));
        // The row's title is the route name, two spaces and the stop name, and its third text must
        // match [1-4]站.
        assertTrue(first.toString(), first.get(2).matches("[1-4]站"));
        // The "json" preference must have been filled during the load.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("json", "").contains("3号线"));

        rlv.getChildAt(0).findViewById(R.id.container).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void longPressThenDeleteRemovesTheFavouriteAndTellsTheWidget() throws Exception {
        fav("1", "1路", "台东", "5", 1, 0);
        open();
        RecyclerView rlv = list(R.id.rlv);
        assertTrue(runUntil(() -> rlv.getChildCount() == 1 && texts(rlv.getChildAt(0)).toString().contains("站"), 10));
        // The long press must reveal the row's iv_del button, and clicking it deletes the
        // favourite.
        rlv.getChildAt(0).findViewById(R.id.container).performLongClick();
        runUntil(() -> false, 1);
        View del = rlv.getChildAt(0).findViewById(R.id.iv_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        runUntil(() -> false, 1);
        assertEquals(0, SugarRecord.count(FavEntity.class));
        // The widget must be told about its R.id.lv view, and the empty placeholder rl_null must
        // show.
        assertEquals(R.id.lv, ((WidgetSpy) shadowOf(AppWidgetManager.getInstance(app))).toldView);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.rl_null).getVisibility());
    }

    @Test
    public void dragFromTheHandleReordersTheFavourites() throws Exception {
        fav("1", "1路", "台东", "5", 1, 1);
        fav("2", "2路", "李村", "4", 1, 0);
        open();
        RecyclerView rlv = list(R.id.rlv);
        assertTrue(runUntil(() -> rlv.getChildCount() == 2, 10));
        RealTimeFragmentTab1.MyAdatper.ViewHolder holder = (RealTimeFragmentTab1.MyAdatper.ViewHolder) rlv.getChildViewHolder(rlv.getChildAt(0));
        View handle = rlv.getChildAt(0).findViewById(R.id.iv_indicator);
        // A point at the centre of the drag handle, in the handle's parent's coordinates, may
        // start a drag, while a point at (5, 5) near the corner may not.
        assertTrue(tab.favAdapter.onCheckCanStartDrag(holder, 0, handle.getLeft() + handle.getWidth() / 2, handle.getTop() + handle.getHeight() / 2));
        assertFalse(tab.favAdapter.onCheckCanStartDrag(holder, 0, 5, 5));

        // Moving row 0 to row 1 must rewrite the saved order, and the adapter's item id at
        // position 0 must follow the record that is now first.
        tab.favAdapter.onMoveItem(0, 1);
        List<FavEntity> saved = SugarRecord.listAll(FavEntity.class, "sid DESC");
        assertEquals("2路", saved.get(0).getRoutename());
        assertEquals("1路", saved.get(1).getRoutename());
        assertEquals((long) saved.get(0).getId(), tab.favAdapter.getItemId(0));
    }

    private RecyclerView search(String key) throws Exception {
        EditText box = tab.getView().findViewById(R.id.et_search);
        // setText fires the box's text watcher, and the second of idling lets the search fragment
        // show its results.
        box.setText(key);
        runUntil(() -> false, 1);
        return tab.getChildFragmentManager().findFragmentByTag("search_bus_line_fragment").getView().findViewById(R.id.rlv_history);
    }

    @Test
    public void searchListsMatchingRoutesAndKeepsAHistoryToOpenAndDelete() throws Exception {
        open();
        RecyclerView results = search("50");
        // The key "50" must match exactly one route.
        assertEquals(1, results.getChildCount());
        TextView title = results.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("501路", title.getText().toString());
        // The first two characters of the title, where the key matched, carry a crimson colour
        // span.
        ForegroundColorSpan[] spans = ((Spanned) title.getText()).getSpans(0, 2, ForegroundColorSpan.class);
        assertEquals(0xFFDC143C, spans[0].getForegroundColor());

        results.getChildAt(0).performClick();
        assertEquals(RouteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening a result must store it in the search history.
        assertEquals("501", SugarRecord.listAll(RouteSearchHistoryEntity.class).get(0).getRouteid());

        ((EditText) tab.getView().findViewById(R.id.et_search)).setText("");
        // onResume is called directly, as on returning from the route screen, so the tab rereads
        // its history.
        tab.onResume();
        RecyclerView chips = list(R.id.routeSearchHistoryRlv);
        assertTrue(runUntil(() -> chips.getChildCount() == 1, 5));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.rl).getVisibility());
        chips.getChildAt(0).performClick();
        assertEquals(RouteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A long press must clear the chip's text, and the next click must then delete the entry
        // and hide rl.
        chips.getChildAt(0).performLongClick();
        assertEquals("", ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(0).performClick();
        runUntil(() -> false, 1);
        assertEquals(0, SugarRecord.count(RouteSearchHistoryEntity.class));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.rl).getVisibility());
    }

    @Test
    public void theBinDeletesAllHistory() throws Exception {
        // Two history entries are stored directly, without searching.
        for (String id : new String[]{"1", "2"}) {
            RouteSearchHistoryEntity history = new RouteSearchHistoryEntity();
            history.setRouteid(id);
            history.setRoutename(id + "路");
            history.setInsertTime(System.currentTimeMillis());
            SugarRecord.save(history);
        }
        open();
        assertTrue(runUntil(() -> list(R.id.routeSearchHistoryRlv).getChildCount() == 2, 5));
        // The bin icon must remove every history entry at once.
        tab.getView().findViewById(R.id.img_delete).performClick();
        runUntil(() -> false, 1);
        assertEquals(0, SugarRecord.count(RouteSearchHistoryEntity.class));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.rl).getVisibility());
    }

    @Test
    public void hdRoutesComeFirstWhenTheSwitchIsOnAndAKeyStartingWith0FindsNoNumberedRoute() throws Exception {
        // Set before open() so the switch is already on when the tab starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isHdOpen", true).commit();
        open();
        RecyclerView results = search("1");
        // With the switch on, 801路 must come before 1路 and 501路 in the results.
        assertEquals(List.of("801路", "1路", "501路"), List.of(texts(results.getChildAt(0)).get(0), texts(results.getChildAt(1)).get(0), texts(results.getChildAt(2)).get(0)));
        results = search("0");
        // The key "0" must yield only the not-found row.
        assertEquals(List.of("没有找到相关线路"), texts(results.getChildAt(0)));
    }

    @Test
    public void typingTwoHashesOpensTheAuthorPage() throws Exception {
        open();
        ((EditText) tab.getView().findViewById(R.id.et_search)).setText("##");
        // setText runs the text watcher synchronously, so the author page's intent is already
        // queued without any idling.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), started.getComponent().getClassName());
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, started).setup().get();
        // Four idle seconds pass before the whole author_text is expected in atv.
        runUntil(() -> false, 4);
        assertEquals(app.getString(R.string.author_text), ((TextView) author.findViewById(R.id.atv)).getText().toString());
    }

    @Test
    public void nearbyListsTheStopsAroundTheFixAndOpensTheirRoutesWithStopsToGo() throws Exception {
        open();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(36.0650);
        location.setLongitude(120.3130);
        location.setTime(System.currentTimeMillis());
        // The GPS fix is delivered through the shadow LocationManager, and one second lets the tab
        // receive it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        runUntil(() -> false, 1);
        tab.getView().findViewById(R.id.tv_near).performClick();
        RecyclerView near = list(R.id.rlv_near);
        assertTrue(runUntil(() -> near.getChildCount() > 0, 10));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.rl_near_null).getVisibility());
        List<String> first = texts(near.getChildAt(0));
        assertEquals("火车站", first.get(0));
        // The second text must be a distance in metres below 100.
        assertTrue(first.toString(), first.get(1).matches("\\d+m") && Integer.parseInt(first.get(1).replace("m", "")) < 100);
        assertTrue(first.containsAll(List.of("1路", "801路")));

        near.getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NearDetailActivity.class.getName(), started.getComponent().getClassName());
        NearDetailActivity detail = Robolectric.buildActivity(NearDetailActivity.class, started).setup().get();
        // The detail screen's action bar must carry the stop's name.
        assertEquals("火车站", detail.getSupportActionBar().getTitle());
        RecyclerView rows = detail.findViewById(R.id.rlv);
        assertTrue(runUntil(() -> texts(rows).contains("未发车"), 10));
        List<String> all = texts(rows);
        assertTrue(all.toString(), all.contains("801路") && all.contains("火车站-黄岛") && all.stream().anyMatch(s -> s.matches("\\d站")));
        detail.findViewById(R.id.fab).performClick();
        // After the fab click, the rows must show the same text again within 10 seconds.
        assertTrue(runUntil(() -> texts(rows).contains("未发车"), 10));
    }

    @Test
    public void theAdStripLoadsTheAdPageOpensItsLinksAndCloses() throws Exception {
        open();
        ADFragment ad = (ADFragment) tab.getChildFragmentManager().findFragmentById(R.id.ad_fragment);
        android.webkit.WebView web = ad.getView().findViewById(R.id.webview);
        // Robolectric's WebView records the URL it was asked to load rather than rendering the
        // page.
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://ads.example/api/ad.php?a=html&type=4&os=android", page);
        // Fetches the same page over the network, and it must contain its ad-list script function.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("function getAdList()"));
        }
        assertFalse(ad.getResult());
        // onPageFinished is called by hand, and getResult must turn from false to true after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(ad.getResult());
        // A link the client intercepts, followed by the page's script reporting a title, must
        // start WebActivity with that link in its extras.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://transit.example/api/ad.php?a=view&id=3");
        ad.new ScriptInterface().showHTML("公交卡充值");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(com.alriza.bus.WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getExtras().toString(), started.getExtras().toString().contains("a=view&id=3"));
        ad.getView().findViewById(R.id.iv_close).performClick();
        runUntil(() -> false, 1);
        assertTrue(ad.isHidden());
    }

    @Test
    public void favouritesWithNoStopInTheDbAskForCountsOnceAndStillReorder() throws Exception {
        // Both favourites name a stop id that the database does not have.
        fav("1", "1路", "无此站", "9", 1, 1);
        fav("2", "2路", "无此站", "9", 1, 0);
        open();
        RecyclerView rlv = list(R.id.rlv);
        assertTrue(runUntil(() -> rlv.getChildCount() == 2, 10));
        // The tab's pending request is kept in BaseFragment's subscriber field. It must be the
        // same object two seconds later, so no second request was made.
        Field request = BaseFragment.class.getDeclaredField("subscriber");
        request.setAccessible(true);
        Object asked = request.get(tab);
        runUntil(() -> false, 2);
        assertSame(asked, request.get(tab));

        // Reordering must still save the new order even though neither row has a count.
        tab.favAdapter.onMoveItem(0, 1);
        List<FavEntity> saved = SugarRecord.listAll(FavEntity.class, "sid DESC");
        assertEquals(List.of("2路", "1路"), List.of(saved.get(0).getRoutename(), saved.get(1).getRoutename()));
    }

    @Test
    public void deletingAFavouriteWhileOneHasNoCountLeavesNoCountOnTheWrongRow() throws Exception {
        // The sids 2, 1 and 0 put the missing-stop favourite first and the two countable ones
        // after it.
        fav("1", "1路", "无此站", "9", 1, 2);
        fav("1", "1路", "台东", "5", 1, 1);
        fav("2", "2路", "李村", "4", 1, 0);
        open();
        RecyclerView rlv = list(R.id.rlv);
        assertTrue(runUntil(() -> rlv.getChildCount() == 3, 10));
        rlv.getChildAt(2).findViewById(R.id.container).performLongClick();
        runUntil(() -> false, 1);
        // Deleting the last row must leave two rows, with the first row still showing no count.
        rlv.getChildAt(2).findViewById(R.id.iv_del).performClick();
        runUntil(() -> false, 3);
        assertEquals(2, rlv.getChildCount());
        List<String> first = texts(rlv.getChildAt(0));
        assertEquals("1路  无此站", first.get(0));
        assertFalse(first.toString(), first.stream().anyMatch(t -> t.matches("\\d+站")));
    }

    @Test
    public void rebindingTheFavouritesKeepsOneScrollListenerPerRow() throws Exception {
        fav("1", "1路", "台东", "5", 1, 0);
        open();
        RecyclerView rlv = list(R.id.rlv);
        assertTrue(runUntil(() -> rlv.getChildCount() == 1, 10));
        // RecyclerView's own list of scroll listeners, read by reflection.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        int before = ((List<?>) listeners.get(rlv)).size();
        for (int i = 0; i < 2; i++) {
            // Two full rebinds must not add any listeners.
            tab.favAdapter.notifyDataSetChanged();
            runUntil(() -> false, 1);
        }
        assertEquals(before, ((List<?>) listeners.get(rlv)).size());
    }
}
