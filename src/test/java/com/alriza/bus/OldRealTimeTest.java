/*
 * Exercises the older app's real-time bus query under Robolectric: route search on the main
 * screen, the RealTime list and HorizontalBusNew graphic views, saved favourites and recent-route
 * chips, the route data update and the ad views. Before each test the bundled database is copied
 * in with ImportInnerDB and MainActivity's static fragmentTag is cleared, so every test starts
 * from the shipped routes and the default main content. Tests that need live bus data start
 * StandInServer themselves, and it is stopped after each test; the update-failure test runs its
 * own HttpServer instead. texts flattens a view tree into its text, so assertions can find bus
 * plates and stop names anywhere in a list.
 */
package com.alriza.bus;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.activity.HorizontalBusNew;
import com.alriza.activity.MainActivity;
import com.alriza.activity.RealTime;
import com.alriza.activity.RealtimeAdWebview;
import com.alriza.db.BusFavDao;
import com.alriza.db.DbDao;
import com.alriza.db.RoutesDao;
import com.alriza.db.StationsDao;
import com.alriza.db.UpdateDao;
import com.alriza.entity.BusInfoFav;
import com.alriza.utils.commonUtils.fileUtils.FileUtils;
import com.alriza.utils.db.ImportInnerDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;
import de.timroes.android.listview.EnhancedListView;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's real-time query: route search, favourites, recent routes, data update, buses in list and graphic mode. */
@RunWith(RobolectricTestRunner.class)
public class OldRealTimeTest {

    /**
     * The Robolectric application shared by every test; shadowOf(app) is where started activities
     * are read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installData() throws Exception {
        MainActivity.fragmentTag = null; // a fresh process: the main screen shows its default content
        // Every test reads routes and stations from this copy, and writes favourites and history
        // into it.
        ImportInnerDB.copyDatabase(app);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Builds the intent RealTime gets when a route is opened from a search: direction MT, no
     * chosen station, not collected, marked as searched, groupname gj; the search test shows the
     * main screen itself sends jy for route 501.
     */
    private static Intent route(String routeId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), RealTime.class).putExtra("direct", "MT").putExtra("routeId", routeId)
                .putExtra("itemId", "0").putExtra("routeName", name).putExtra("groupname", "gj").putExtra("StationId", "")
                .putExtra("StationName", "").putExtra("Collect", "unCollect").putExtra("segmentid", "").putExtra("isSearched", "searched");
    }

    /**
     * Walks the tree depth-first and joins each TextView's text followed by a bar, so text
     * anywhere in a list row can be found with contains; views that are neither text nor groups
     * add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void searchOpensRealTimeAndKeepsTheRouteAsRecentChip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.busInfoEditText)).setText("50");
        ListView tips = main.findViewById(R.id.autoRouteNumListView);
        // In the bundled data, 50 matches exactly one route, 501.
        assertEquals(1, tips.getAdapter().getCount());
        tips.performItemClick(tips.getAdapter().getView(0, null, tips), 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RealTime.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra("routeId"));
        assertEquals("jy", next.getStringExtra("groupname"));
        assertEquals("", next.getStringExtra("segmentid"));
        // Opening a route from the tips also records it in the history table, read back here as
        // its first row.
        assertEquals("501路", DbDao.queryHistoricalFav(app).get(0).get("route_name"));

        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recent-route chips are built from that history, so a fresh main screen shows 501路
        // first, and clicking it opens RealTime for 501 again.
        android.view.ViewGroup chips = again.findViewById(R.id.historical_bus1);
        assertEquals("501路", ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(0).performClick();
        assertEquals("501", shadowOf(app).getNextStartedActivity().getStringExtra("routeId"));
    }

    @Test
    public void listModeShowsBusesAndFavouriteShowsOnMainThenSwipesAway() throws Exception {
        StandInServer.start();
        RealTime realTime = Robolectric.buildActivity(RealTime.class, route("1", "1路")).setup().get();
        // The condition never holds, so this only lets the activity's start-up work run for the
        // full limit.
        Phone.runUntil(() -> false, 1);
        ExpandableListView mt = realTime.findViewById(R.id.listMT);
        // Route 1's MT direction has five stops in the bundled data, one group each.
        assertEquals(5, mt.getExpandableListAdapter().getGroupCount());
        // Clicking group 3 asks the server for the buses coming to that stop; the answer adds a
        // plate, a stops-left count and the ride guide as children.
        mt.performItemClick(mt.getExpandableListAdapter().getGroupView(3, false, null, mt), 3, 3);
        assertTrue(Phone.runUntil(() -> texts(mt).contains("鲁B-10877"), 10));
        assertTrue(texts(mt).contains(" 还有 1 站"));
        assertTrue(texts(mt).contains("【乘车指南】"));

        // The collect button in the expanded group saves a favourite; the stop's sequence is
        // stored zero-padded to three digits, here 004, together with segment 101.
        mt.getExpandableListAdapter().getGroupView(3, true, null, mt).findViewById(R.id.collect_businfo).performClick();
        BusInfoFav fav = BusFavDao.getBusFav(app).get(0);
        assertEquals("市立医院", fav.getStationName());
        assertEquals("101", fav.getSegmentId());
        assertEquals("004", fav.getSearchStationSeq());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EnhancedListView favs = main.findViewById(R.id.listView_history_list);
        // The decor view is measured and laid out at 720 by 1280 so the favourites list creates
        // its row views; without a layout getChildAt(0) has nothing to click or swipe.
        main.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        main.getWindow().getDecorView().layout(0, 0, 720, 1280);
        assertTrue(texts(favs).contains("市立医院"));
        favs.performItemClick(favs.getChildAt(0), 0, 0);
        // Opening a favourite hands its saved stop sequence and segment to the next activity.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("004", open.getStringExtra("searchStationSeq"));
        assertEquals("101", open.getStringExtra("segmentid"));
        // A drag on the first row from x 600 to 100 over 100 ms is a swipe-to-dismiss, which
        // deletes the favourite from the database.
        long t = SystemClock.uptimeMillis();
        favs.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 20, 0));
        favs.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 20, 0));
        favs.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 20, 0));
        assertTrue(BusFavDao.getBusFav(app).isEmpty());
    }

    @Test
    public void dataUpdateIsOfferedDownloadedAndApplied() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // On start-up the main screen asks the server for newer data and offers it in a dialog
        // titled 数据更新, whose message lists the change, here a new route 11.
        assertTrue(Phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "数据更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString().contains("新开11路"));
        // Accepting downloads and applies the update; it has finished once route 11 exists and
        // dataTime holds the server's update time, 1700000000.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.runUntil(() -> RoutesDao.getRouteEntityFromRouteName(app, "11") != null
                && "1700000000".equals(app.getSharedPreferences("updateData", Context.MODE_PRIVATE).getString("dataTime", "")), 10));
        // A route's segment id is stored as the raw JSON array of its segments, one per direction
        // type.
        assertEquals("[{\"segment\":\"111\",\"type\":\"1\"},{\"segment\":\"112\",\"type\":\"2\"}]",
                RoutesDao.getRouteEntityFromRouteName(app, "11").getSegmentId());
        RealTime realTime = Robolectric.buildActivity(RealTime.class, route("11", "11路")).setup().get();
        Phone.runUntil(() -> false, 1);
        // RealTime reads the new route's stations from the updated database: three groups for
        // route 11's MT direction.
        assertEquals(3, ((ExpandableListView) realTime.findViewById(R.id.listMT)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void graphicModeDrawsTheBusesOfTheFavouriteStop() throws Exception {
        StandInServer.start();
        // Opens the graphic view as a saved favourite would: collected, stop 市立医院 at sequence 4 on
        // segment 101, with the stop name given under both StationName and stationName.
        Intent intent = new Intent(app, HorizontalBusNew.class).putExtra("direct", "MT").putExtra("routeId", "1")
                .putExtra("StationName", "市立医院").putExtra("stationName", "市立医院").putExtra("itemId", "1")
                .putExtra("StationId", "4").putExtra("routeName", "1路").putExtra("groupname", "gj")
                .putExtra("Collect", "collect").putExtra("ifCollected", "collect").putExtra("searchStationSeq", "4")
                .putExtra("segmentid", "101");
        HorizontalBusNew graphic = Robolectric.buildActivity(HorizontalBusNew.class, intent).setup().get();
        // The bus strip fills once the server answers: a plate starting 鲁B-1 must appear among its
        // texts, and it holds ten child views.
        assertTrue(Phone.runUntil(() -> texts(graphic.findViewById(R.id.LinearLayout02)).contains("鲁B-1"), 10));
        assertEquals(10, ((android.view.ViewGroup) graphic.findViewById(R.id.LinearLayout02)).getChildCount());
    }

    @Test
    public void withoutTheServerTheQueryTellsTheNetworkFailedAndNoFavouritesShowTheEmptyView() throws Exception {
        // No server is started in this test, so the stop query fails.
        RealTime realTime = Robolectric.buildActivity(RealTime.class, route("2", "2路")).setup().get();
        Phone.runUntil(() -> false, 1);
        ExpandableListView mt = realTime.findViewById(R.id.listMT);
        mt.performItemClick(mt.getExpandableListAdapter().getGroupView(1, false, null, mt), 1, 1);
        TextView banner = realTime.findViewById(R.id.realInfoTextView);
        assertTrue(Phone.runUntil(() -> banner.getText().toString().startsWith("网路不给力哦"), 10));

        // No favourite is saved in this test, so the main screen shows the pic view and hides the
        // favourites list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pic).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.listView_history_list).getVisibility());
    }

    @Test
    public void aStopWithNoBusComingShowsTheServersMessage() throws Exception {
        StandInServer.start();
        RealTime realTime = Robolectric.buildActivity(RealTime.class, route("2", "2路")).setup().get();
        Phone.runUntil(() -> false, 1);
        ExpandableListView mt = realTime.findViewById(R.id.listMT);
        // For stop 0 of route 2 the server reports no bus coming, and its message text is shown in
        // the banner as sent.
        mt.performItemClick(mt.getExpandableListAdapter().getGroupView(0, false, null, mt), 0, 0);
        TextView banner = realTime.findViewById(R.id.realInfoTextView);
        assertTrue(Phone.runUntil(() -> banner.getText().toString().equals("暂无车辆即将到站"), 10));
    }

    @Test
    public void theBusListShownChangesOnTheUiThreadOnly() throws Exception {
        StandInServer.start();
        RealTime realTime = Robolectric.buildActivity(RealTime.class, route("2", "2路")).setup().get();
        Phone.runUntil(() -> false, 1);
        ExpandableListView mt = realTime.findViewById(R.id.listMT);
        mt.performItemClick(mt.getExpandableListAdapter().getGroupView(1, false, null, mt), 1, 1);
        // Stop 1 first gets bus 鲁B-20116 as its only child.
        assertTrue(Phone.runUntil(() -> texts(mt).contains("鲁B-20116"), 10));
        mt.performItemClick(mt.getExpandableListAdapter().getGroupView(0, false, null, mt), 0, 0);
        // Stop 0's query returns no bus; after this sleep its answer exists on the query thread,
        // but stop 1 must keep its one child until the main looper runs, and only then drop to
        // none.
        Thread.sleep(2000); // the query's thread has its answer; the UI thread has not run
        assertEquals(1, mt.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(Phone.runUntil(() -> mt.getExpandableListAdapter().getChildrenCount(1) == 0, 5));
    }

    @Test
    public void anAdTitleWithABarePercentSignIsShownAsItCame() {
        // The title carries a bare percent sign, and the action bar must show it unchanged.
        Intent intent = new Intent(app, RealtimeAdWebview.class)
                .putExtra("url", "http://transit.example/api/ad.php?a=view&id=1").putExtra("title", "充值送5%");
        RealtimeAdWebview ad = Robolectric.buildActivity(RealtimeAdWebview.class, intent).setup().get();
        assertEquals("充值送5%", ad.getActionBar().getTitle().toString());
    }

    /**
     * Builds an update archive in memory: one entry named after kind, holding JSON with updatetime
     * 1800000000, an empty md5 and a one-element array under kind; the zip is closed before the
     * bytes are taken so its central directory is written.
     */
    private static byte[] updateZip(String kind, JSONObject entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(kind + ".json"));
            zip.write(new JSONObject().put("updatetime", 1800000000).put("md5", "").put(kind, new JSONArray().put(entry)).toString().getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @Test
    public void aDataUpdateWithAnEntryShortOfAFieldKeepsTheOldDataAndIsNotMarkedDone() throws Exception {
        // The route entry carries only an id and a name, and the station entry only two ids.
        Map<String, byte[]> zips = new HashMap<>();
        zips.put("/routes1800000000.zip", updateZip("routes", new JSONObject().put("route_id", "1").put("route_name", "1路")));
        zips.put("/stations1800000000.zip", updateZip("stations", new JSONObject().put("route_id", "1").put("station_id", "1")));
        // Port 0 lets the system pick a free port, read back for the addresses below; each request
        // is answered with the zip stored under its path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] zip = zips.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, zip.length);
            ex.getResponseBody().write(zip);
            ex.close();
        });
        server.start();
        // The station count for route 1 before the update, compared after it to show that nothing
        // was replaced.
        int stations = StationsDao.getStationsByRouteId(app, "1").size();
        try {
            UpdateDao update = new UpdateDao(app, FileUtils.getCurrentDataPath(app) + "/update/", "");
            for (String zip : zips.keySet()) {
                // downloadDataZip must report failure for each incomplete archive.
                assertFalse(update.downloadDataZip("http://127.0.0.1:" + server.getAddress().getPort() + zip, 1));
            }
        } finally {
            // Stopped in finally so a failed assertion does not leave the port held.
            server.stop(0);
        }
        // dataTime stays empty, so the update is not recorded as applied, and route 1 and its
        // stations remain as shipped.
        assertEquals("", app.getSharedPreferences("updateData", Context.MODE_PRIVATE).getString("dataTime", ""));
        assertNotNull(RoutesDao.getRouteEntityFromRouteName(app, "1"));
        assertEquals(stations, StationsDao.getStationsByRouteId(app, "1").size());
    }

    @Test
    public void routeSearchStillWorksAfterTheViewIsRebuilt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v4.app.Fragment realTime = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Detaching and re-attaching the default fragment rebuilds its view; the search box and
        // tips in the new view must still respond to typing.
        main.getSupportFragmentManager().beginTransaction().detach(realTime).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(realTime).commitNow();
        ((EditText) main.findViewById(R.id.busInfoEditText)).setText("50");
        ListView tips = main.findViewById(R.id.autoRouteNumListView);
        assertEquals(1, tips.getAdapter().getCount());
    }

    @Test
    public void theAdStripLoadsItsPageOverHttps() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.webkit.WebView ad = main.findViewById(R.id.index_webview);
        // The ad web view loads after start-up, and its page must be requested over https.
        assertTrue(Phone.runUntil(() -> shadowOf(ad).getLastLoadedUrl() != null, 3));
        assertEquals("https://transit.example/api/ad.php?a=html&type=4&os=android", shadowOf(ad).getLastLoadedUrl());
    }
}
