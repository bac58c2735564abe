/*
 * Tests RouteActivity, the page for one bus route: its header from the database and then from the
 * server, one page per direction, express stop markers taken from ACache entries, live vehicles,
 * next buses for a tapped stop, favourites toggled by long press and passed on to the
 * QDBusAppWidget list, dialing, error snackbars, and Parcel and JSON round trips of entities.
 * Before each test the bundled database is copied over the app's database file, so every test
 * starts from the same rows. StandInServer is started only by tests that need network answers and
 * is stopped after each one. The helpers read the UI: row finds a stop on a ViewPager page by
 * text, texts gathers visible TextView texts depth-first, shows searches the whole window, and
 * worktime reads a route straight from the database.
 */
package com.alriza.bus;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.alriza.bus.db.BusDB;
import com.alriza.bus.db.ROUTES;
import com.alriza.bus.entity.FastStationEntity;
import com.alriza.bus.entity.StationEntity;
import com.alriza.bus.rhttp.FastBusStationInterface;
import com.alriza.bus.entity.sugar.FavEntity;
import com.alriza.bus.util.ACache;
import com.alriza.bus.widget.QDBusAppWidget;
import com.google.gson.Gson;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteActivityTest.WidgetSpy.class)
public class RouteActivityTest {

    /** Records what the home-screen widget is told (Robolectric's AppWidgetManager drops it). */
    @Implements(AppWidgetManager.class)
    public static class WidgetSpy extends ShadowAppWidgetManager {
        /**
         * Only the last call's arguments are kept, so a test clears toldIds to null in order to
         * see a later call.
         */
        int[] toldIds;
        int toldView;

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            toldIds = ids;
            toldView = viewId;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bundledDb() throws Exception {
        // mkdirs is needed because the databases directory may not exist yet. Replacing the file
        // undoes what an earlier test wrote into it, such as the updated worktime.
        File db = app.getDatabasePath(BusDB.DB_NAME);
        db.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/assets/qingdaobus.db"), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private RouteActivity open(Intent intent) {
        // setClass points whatever intent is given at RouteActivity, so callers only add extras.
        return Robolectric.buildActivity(RouteActivity.class, intent.setClass(app, RouteActivity.class)).setup().get();
    }

    private RouteActivity open(String routeId) {
        // The route id goes in as a String extra under "routeid".
        return open(new Intent().putExtra("routeid", routeId));
    }

    /** The stop row of the page that reads text, or null while it is not shown. */
    private View row(RouteActivity route, int page, String text) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The
        // fragment or its view is missing until that page has been created, and row then returns
        // null.
        Fragment fragment = route.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        if (fragment == null || fragment.getView() == null) return null;
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        // Only laid-out children are searched, so a stop that is not currently on screen also
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_content);
            if (name != null && text.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The texts of the first bus under the expanded stop of page 0. */
    private List<String> firstBus(RouteActivity route) {
        // This assumes page 0 already exists. The first child that has an ll_station view is taken
        // as the first bus, and an empty list means no stop is expanded.
        RecyclerView list = route.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")
                .getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View bus = list.getChildAt(i).findViewById(R.id.ll_station);
            if (bus != null) return texts(bus);
        }
        return List.of();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree. Otherwise a TextView's own text
        // comes before its children's, giving depth-first order.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        // The instanceof test is part of the loop condition, so a view that is not a group skips
        // the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private boolean shows(RouteActivity route, String text) {
        return texts(route.getWindow().getDecorView()).contains(text);
    }

    private String worktime(String routeId) {
        SQLiteDatabase db = BusDB.getDB(app);
        // moveToFirst is not checked, so the route has to exist in ROUTES. The database is closed
        // after the single read.
        Cursor c = db.rawQuery("select worktime from ROUTES where route_id = ?", new String[]{routeId});
        c.moveToFirst();
        String worktime = c.getString(0);
        c.close();
        db.close();
        return worktime;
    }

    @Test
    public void headerComesFromTheDbThenFromTheServersRouteInfo() throws Exception {
        // Without the server, the header comes from the database alone, for example "6:00-21:30"
        // as the up times.
        RouteActivity offline = open("1");
        assertEquals("1路", ((TextView) offline.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1元", ((TextView) offline.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("火车站 ⇄ 台东", ((TextView) offline.findViewById(R.id.tv_route_line)).getText().toString());
        assertEquals("6:00-21:30", ((TextView) offline.findViewById(R.id.tv_time_up)).getText().toString());

        // With the server running, a new open replaces the times with the server's route info and
        // also writes the new worktime back into ROUTES.
        StandInServer.start();
        RouteActivity route = open("1");
        TextView up = route.findViewById(R.id.tv_time_up);
        assertTrue(Phone.runUntil(() -> "6:00-22:00".contentEquals(up.getText()), 10));
        assertEquals("6:20-22:30", ((TextView) route.findViewById(R.id.tv_time_down)).getText().toString());
        assertEquals("6:00-22:00", worktime("1"));
    }

    @Test
    public void onePagePerDirectionSwitchedByTheTitleStripAndOneForAOneWayRoute() throws Exception {
        RouteActivity route = open("1");
        // Waiting for a stop on page 1 ensures both direction pages have been built.
        assertTrue(Phone.runUntil(() -> row(route, 1, "05 火车站") != null, 10));
        ViewGroup strip = route.findViewById(R.id.pagerTitleStrip);
        // Each title names the two end stops of one direction; they are read in order from the
        // strip.
        assertEquals(List.of("火车站-台东", "台东-火车站"), texts(strip));
        assertTrue(row(route, 0, "01 火车站") != null && row(route, 0, "05 台东") != null);
        // Clicking the second title moves the pager to page 1.
        strip.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) route.findViewById(R.id.viewpager)).getCurrentItem());

        RouteActivity oneWay = open("801");
        assertTrue(Phone.runUntil(() -> row(oneWay, 0, "03 黄岛") != null, 10));
        // Route 801 has a single page titled "单程".
        assertEquals(List.of("单程"), texts(oneWay.findViewById(R.id.pagerTitleStrip)));
    }

    @Test
    public void expressStopsComeFromTheCachesTheMainScreenFetches() throws Exception {
        StandInServer.start();
        // MainActivity fills the two express caches from the server; both keys must be present
        // before the route is opened.
        ACache cache = ACache.get(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(Phone.runUntil(() -> cache.getAsString("fast_bus_route_cache") != null
                && cache.getAsString("fast_bus_station_cache") != null, 10));
        RouteActivity route = open("1");
        assertTrue(Phone.runUntil(() -> row(route, 0, "05 台东") != null, 10));
        // Stop 01 carries one express marker and stop 02 none, as given by the cached express
        // stations.
        assertEquals(1, ((ViewGroup) row(route, 0, "01 火车站").findViewById(R.id.fast_car_parent)).getChildCount());
        assertEquals(0, ((ViewGroup) row(route, 0, "02 中山路").findViewById(R.id.fast_car_parent)).getChildCount());
    }

    @Test
    public void theRoutesLiveVehiclesShowAtTheirStops() throws Exception {
        StandInServer.start();
        RouteActivity route = open("1");
        View list = route.findViewById(R.id.viewpager);
        // Allows up to 15 seconds for all four vehicles; the "(空调)" label shows up among them.
        assertTrue(Phone.runUntil(() -> texts(list).containsAll(List.of("鲁B10231", "鲁B10232", "鲁B10233", "鲁B10234")), 15));
        assertTrue(texts(list).contains("(空调)"));
    }

    @Test
    public void tappingAStopShowsItsNextBusesAndTheFabAsksAgain() throws Exception {
        StandInServer.start();
        RouteActivity route = open("1");
        assertTrue(Phone.runUntil(() -> row(route, 0, "05 台东") != null, 10));
        // The tapped stop's StationEntity is set as the fab's tag once its buses arrive, which is
        // what the wait below detects.
        row(route, 0, "05 台东").findViewById(R.id.click).performClick();
        FloatingActionButton fab = route.findViewById(R.id.fab);
        assertTrue(Phone.runUntil(() -> fab.getTag() != null, 10));
        List<String> buses = firstBus(route);
        // The first bus text starts with the plate prefix and some text reads 1 to 4 stops;
        // buses.toString is the failure message.
        assertTrue(buses.toString(), buses.get(0).startsWith("鲁B1023") && buses.stream().anyMatch(t -> t.matches("[1-4]站")));
        StationEntity stop = (StationEntity) fab.getTag();
        assertEquals("台东", stop.getStation_name());
        assertFalse(stop.getChildList().isEmpty());

        // The fab marks the stop as requesting straight away and clears the mark when the answer
        // arrives.
        fab.performClick();
        assertTrue(stop.isRequesting());
        assertTrue(Phone.runUntil(() -> !stop.isRequesting(), 10));
    }

    @Test
    public void longPressTogglesTheFavouriteAndTellsTheWidget() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // A widget of this app is created, and the same manager's WidgetSpy records what the
        // activity tells it.
        int widget = shadowOf(widgets).createWidget(QDBusAppWidget.class, R.layout.widget_fav_list);
        WidgetSpy spy = Shadow.extract(widgets);
        // The factory is taken from the widget's ListService, the same source the home-screen list
        // reads from.
        RemoteViewsService.RemoteViewsFactory list = Robolectric.setupService(QDBusAppWidget.ListService.class)
                .onGetViewFactory(new Intent());
        RouteActivity route = open("1");
        assertTrue(Phone.runUntil(() -> row(route, 0, "02 中山路") != null, 10));

        // A long press adds stop 2 of the first direction as a favourite, stored with direction 1
        // and the page's title.
        row(route, 0, "02 中山路").findViewById(R.id.click).performLongClick();
        List<FavEntity> favs = SugarRecord.listAll(FavEntity.class);
        assertEquals(1, favs.size());
        assertEquals("2", favs.get(0).getStationid());
        assertEquals(1, favs.get(0).getDirection());
        assertEquals("火车站-台东", favs.get(0).getTitle());
        // The widget is told about exactly its own id, for the list view R.id.lv.
        assertArrayEquals(new int[]{widget}, spy.toldIds);
        assertEquals(R.id.lv, spy.toldView);
        // The factory only sees the change after onDataSetChanged; its row reads "1路  中山路" with
        // two spaces, followed by the title.
        list.onDataSetChanged();
        assertEquals(List.of("1路  中山路", "火车站-台东"), texts(list.getViewAt(0).apply(app, new FrameLayout(app))));
        // After one more second the row shows its favourite mark.
        Phone.runUntil(() -> false, 1);
        assertEquals(View.VISIBLE, row(route, 0, "02 中山路").findViewById(R.id.iv_fav).getVisibility());

        // Cleared so that the second long press has to notify the widget again for the check to
        // pass.
        spy.toldIds = null;
        // A long press on a stop that is already a favourite removes it, leaving no FavEntity rows
        // and an empty widget list.
        row(route, 0, "02 中山路").findViewById(R.id.click).performLongClick();
        assertEquals(0, SugarRecord.count(FavEntity.class));
        assertArrayEquals(new int[]{widget}, spy.toldIds);
        list.onDataSetChanged();
        assertEquals(0, list.getCount());
    }

    @Test
    public void openedFromAFavouriteItGoesToThatStopAndAsksForItsBuses() throws Exception {
        StandInServer.start();
        FavEntity fav = new FavEntity();
        fav.setRouteid("1");
        fav.setStationid("5");
        fav.setDirection(1);
        // A FavEntity given under "data" opens the route at that stop and asks for its buses
        // without a tap.
        RouteActivity route = open(new Intent().putExtra("data", fav));
        FloatingActionButton fab = route.findViewById(R.id.fab);
        assertTrue(Phone.runUntil(() -> fab.getTag() != null, 15));
        assertEquals("台东", ((StationEntity) fab.getTag()).getStation_name());
        assertTrue(Phone.runUntil(() -> !firstBus(route).isEmpty(), 5));
        assertTrue(firstBus(route).get(0).startsWith("鲁B1023"));
    }

    @Test
    public void thePhoneItemDialsTheRoutesCompany() throws Exception {
        RouteActivity route = open("501");
        // A RoboMenuItem with the action_phone id calls the menu handler directly; route 501 dials
        // tel:96650.
        route.onOptionsItemSelected(new RoboMenuItem(R.id.action_phone));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:96650", dial.getDataString());
    }

    @Test
    public void theServersErrorTextShowsInASnackbar() throws Exception {
        StandInServer.start();
        // For this stop the server answers with an error text, which RouteActivity shows in a
        // snackbar.
        RouteActivity route = open("801");
        assertTrue(Phone.runUntil(() -> row(route, 0, "02 海底隧道") != null, 10));
        row(route, 0, "02 海底隧道").findViewById(R.id.click).performClick();
        assertTrue(Phone.runUntil(() -> shows(route, "该站暂无来车"), 10));
    }

    @Test
    public void withoutTheServerATapEndsInTheTimeoutSnackbar() throws Exception {
        // With no server running, a tap ends in the timeout snackbar within 10 seconds.
        RouteActivity route = open("2");
        assertTrue(Phone.runUntil(() -> row(route, 0, "03 辽阳路") != null, 10));
        row(route, 0, "03 辽阳路").findViewById(R.id.click).performClick();
        assertTrue(Phone.runUntil(() -> shows(route, "请求超时或无连接，请稍后再试"), 10));
    }

    @Test
    public void aRouteMissingFromTheDbAsksForTheOfflineData() throws Exception {
        StandInServer.start();
        // Route 999 is not in the bundled database, so a dialog asks for the offline data to be
        // downloaded.
        open("999");
        assertTrue(Phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请前去下载离线数据", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void anExpressRouteStartingOffTheRouteLeavesBothPages() throws Exception {
        ACache cache = ACache.get(app);
        // K9's only cached station, 99, is not a stop of route 1; the route must still build both
        // direction pages.
        cache.put("fast_bus_route_cache", "{\"1\": [{\"type\": \"kuaiche\", \"routeid\": \"K9\"}]}");
        cache.put("fast_bus_station_cache", "{\"K9\": [{\"station_id\": \"99\", \"route_id\": \"K9\", \"segment_id\": \"109\", \"direction\": \"1\", \"HEX\": \"E53935\"}]}");
        RouteActivity route = open("1");
        assertTrue(Phone.runUntil(() -> row(route, 1, "05 火车站") != null, 10));
        assertEquals(List.of("火车站-台东", "台东-火车站"), texts(route.findViewById(R.id.pagerTitleStrip)));
    }

    @Test
    public void anExpressRoutesStopsComeBackFromAParcel() throws Exception {
        Gson gson = new Gson();
        FastBusStationInterface.Result express = new FastBusStationInterface.Result("K1");
        express.setStations(List.of(
                gson.fromJson("{\"station_id\": \"1\", \"direction\": \"1\"}", FastStationEntity.class),
                gson.fromJson("{\"station_id\": \"5\", \"direction\": \"0\"}", FastStationEntity.class)));
        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 before it is read, otherwise reading would start
        // after the written data.
        express.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FastBusStationInterface.Result back = FastBusStationInterface.Result.CREATOR.createFromParcel(parcel);
        // Direction "1" lands in the up list and "0" in the down list, and a station can still be
        // found by its id after the round trip.
        assertEquals("1", back.getStationsUp().get(0).getStation_id());
        assertEquals("5", back.getStationsDown().get(0).getStation_id());
        assertEquals("0", back.getFastStationByStationId("5").getDirection());
    }

    @Test
    public void aRoutesJsonKeepsItsId() throws Exception {
        SQLiteDatabase db = BusDB.getDB(app);
        Cursor c = db.rawQuery("select * from ROUTES where route_id = ?", new String[]{"1"});
        c.moveToFirst();
        // ROUTES is built from the cursor's current row; toJSON has to keep route_id as "1".
        ROUTES route = new ROUTES(c);
        c.close();
        db.close();
        assertEquals("1", route.toJSON().getString("route_id"));
    }

    @Test
    public void openedFromAFavouriteWithoutTheServerATapStillAsksForTheBuses() throws Exception {
        FavEntity fav = new FavEntity();
        fav.setRouteid("2");
        fav.setStationid("3");
        fav.setDirection(1);
        RouteActivity route = open(new Intent().putExtra("data", fav));
        assertTrue(Phone.runUntil(() -> row(route, 0, "03 辽阳路") != null, 10));
        // Two seconds pass without the timeout text, so opening from a favourite alone does not
        // show it here, while the tap below does.
        Phone.runUntil(() -> false, 2);
        assertFalse(shows(route, "请求超时或无连接，请稍后再试"));
        row(route, 0, "03 辽阳路").findViewById(R.id.click).performClick();
        assertTrue(Phone.runUntil(() -> shows(route, "请求超时或无连接，请稍后再试"), 10));
    }
}
