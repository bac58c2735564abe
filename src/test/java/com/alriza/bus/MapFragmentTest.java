/*
 * Robolectric tests of the transfer planner inside MapFragment, reached through the side menu of
 * com.alriza.activity.MainActivity, with StandInServer running for every test. openTransfers
 * starts the server, grants fine location, opens the menu entry and keeps the fragment's root view
 * and BaiduMap, which all helpers read; stopServer ends the server after each test. The helpers
 * act like a user: fix feeds a GPS location, type and pickTip fill a field and choose the first
 * suggestion, awaitPlans waits for the plan list, back sends the back key and stepRows finds the
 * filled page of step rows. The tests then check the map camera, the overlays, which panels show
 * and the toasts.
 */
package com.alriza.bus;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.activity.MainActivity;
import com.alriza.fragments.MapFragment;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's transfer planner (换乘 in the old side menu) on the Baidu stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class MapFragmentTest {

    /** Beside 火车站 (36.0646, 120.3127) in stubs/data/amap/qingdao.txt. */
    private static final double LAT = 36.0650, LNG = 120.3130;

    private MainActivity main;
    /**
     * The MapFragment's view; every helper looks up its ids under this view.
     */
    private View root;
    /**
     * The MapView's map, read for its camera target, zoom, location data and overlays.
     */
    private BaiduMap map;

    @Before
    public void openTransfers() throws Exception {
        StandInServer.start();
        // Granted before the activity is built, so the permission already holds when the fragment
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Toggles the side menu, then clicks item 1 of listMenu to open the transfer screen.
        main.toggle();
        shadowOf((ListView) main.findViewById(R.id.listMenu)).performItemClick(1);
        // The fragment is swapped in asynchronously, so this polls until MapFragment sits in
        // content_frame and its map view exists.
        assertTrue(Phone.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapFragment
                && main.findViewById(R.id.bmapsView) != null, 5));
        root = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        map = ((MapView) root.findViewById(R.id.bmapsView)).getMap();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Simulates one GPS fix at LAT and LNG, with the time set to now, through the shadow
     * LocationManager, then waits until the start field shows the current-location label.
     */
    private void fix() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setAccuracy(30);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        assertTrue(Phone.runUntil(() -> text(R.id.transNowEditText).equals("当前位置"), 5));
        Phone.runUntil(() -> false, 1); // the field's watcher hides the lists 200 ms later
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void type(int field, String text) {
        ((EditText) root.findViewById(field)).setText(text);
    }

    /**
     * Waits for the suggestion list to show at least one entry, checks that entry 0's "tipname" is
     * the expected place, then clicks it; used after typing into either field.
     */
    private void pickTip(String name) throws Exception {
        ListView tips = root.findViewById(R.id.transListview);
        assertTrue(Phone.runUntil(() -> shown(R.id.transListview) && tips.getAdapter().getCount() > 0, 5));
        assertEquals(name, ((java.util.Map<?, ?>) tips.getAdapter().getItem(0)).get("tipname"));
        shadowOf(tips).performItemClick(0);
    }

    /**
     * Plans arrive asynchronously once both ends are set, so this polls for up to 5 until the plan
     * list is visible and not empty.
     */
    private void awaitPlans() throws Exception {
        assertTrue(Phone.runUntil(() -> shown(R.id.transPlanListview)
                && ((ListView) root.findViewById(R.id.transPlanListview)).getAdapter().getCount() > 0, 5));
    }

    /**
     * Sends back as a key-down to the activity, then drains the main looper so that posted view
     * changes apply before the next check.
     */
    private void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void oneFixCentresTheMapAndFillsTheStart() throws Exception {
        // Before any fix the camera target already sits at a fixed latitude, compared to nine
        // decimal places.
        assertEquals(36.0655794, map.getMapStatus().target.latitude, 1e-9);
        fix();
        // One fix moves the camera to the fix at zoom 16 and gives the same point to the map's
        // location layer.
        assertEquals(LAT, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(16f, map.getMapStatus().zoom, 0f);
        assertEquals(LNG, map.getLocationData().longitude, 1e-9);
    }

    @Test
    public void searchesPlacesListsPlansAndStepsThroughOne() throws Exception {
        fix();
        type(R.id.transSearchEditText, "五四");
        // The start already holds the current location, so picking this tip as the end starts the
        // plan search awaited next.
        pickTip("五四广场");
        awaitPlans();
        ListView plans = root.findViewById(R.id.transPlanListview);
        // Row 0 is built through the adapter directly, so the check does not wait for the list to
        // lay out its children.
        View row = plans.getAdapter().getView(0, null, plans);
        assertEquals("A", ((TextView) row.findViewById(R.id.transDetailSeqTv)).getText().toString());
        // The distance is checked only by its shape, a number with one decimal, the unit and the
        // minutes in brackets, because the values come from the route.
        assertTrue(((TextView) row.findViewById(R.id.transDetailDistanceTv)).getText().toString().matches("\\d+\\.\\d公里\\(约\\d+分钟\\)"));
        assertTrue(shown(R.id.transTaxiLinLayout));
        // The taxi fare is also matched by pattern: a whole number followed by ".0" and then the
        // currency text.
        assertTrue(text(R.id.transTaxiTextView).matches("打车费用：\\d+\\.0元 .*"));

        // Opening plan 0 shows the bottom pager and the search info panel and draws the route as
        // at least one polyline and four or more markers.
        shadowOf(plans).performItemClick(0);
        assertTrue(shown(R.id.detailBottomPagers) && shown(R.id.includeSearchInfo));
        ViewPager bottom = root.findViewById(R.id.detailBottomPagers);
        assertTrue(Phone.runUntil(() -> bottom.getChildCount() > 0, 2));
        assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof Polyline));
        int markers = (int) map.getOverlays().stream().filter(o -> o instanceof Marker).count();
        assertTrue(markers >= 4);

        // Tapping the first bottom page opens the step list in contentPagers.
        bottom.getChildAt(0).performClick();
        assertTrue(shown(R.id.contentPagers));
        LinearLayout rows = stepRows();
        // start, walk, board, ride, alight ..., end
        assertEquals("当前位置", ((TextView) rows.getChildAt(0).findViewById(R.id.trans_drag_details_text)).getText().toString());
        // Row 3 is the first ride, and clicking it opens the per-step pager.
        TextView ride = rows.getChildAt(3).findViewById(R.id.trans_drag_details_text);
        assertTrue(ride.getText().toString().startsWith("乘坐"));
        ride.performClick();
        assertTrue(shown(R.id.contentDetailBottomPagers));
        ViewPager steps = root.findViewById(R.id.contentDetailBottomPagers);
        // Camera target before paging: moving to page 0 must shift the camera to that step, so at
        // least one coordinate has to differ.
        LatLng at = map.getMapStatus().target;
        steps.setCurrentItem(0);
        assertTrue(map.getMapStatus().target.latitude != at.latitude || map.getMapStatus().target.longitude != at.longitude);

        // Each back closes one layer, in reverse order: step pager, step list, plan detail, plan
        // list, leaving transState at main.
        back();
        assertTrue(shown(R.id.contentPagers) && !shown(R.id.contentDetailBottomPagers));
        back();
        assertTrue(shown(R.id.detailBottomPagers) && !shown(R.id.contentPagers));
        back();
        assertTrue(shown(R.id.transPlanListview) && !shown(R.id.includeSearchInfo));
        back();
        assertTrue(!shown(R.id.transPlanListview) && MapFragment.transState == MapFragment.TransState.main);
    }

    @Test
    public void longPressNamesThePointAsStartOrEnd() throws Exception {
        // Without a fix, a long press resolves an address for the pressed point, shows the touch
        // panel and adds a marker as the first overlay.
        root.findViewById(R.id.bmapsView).performLongClick();
        assertTrue(Phone.runUntil(() -> shown(R.id.searchTouchReaLayout), 5));
        assertEquals("市南区东海西路", text(R.id.trans_search_touch_info));
        assertTrue(map.getOverlays().get(0) instanceof Marker);
        // Choosing start copies the address into the start field; with no end set, the toast asks
        // for both ends.
        root.findViewById(R.id.trans_search_touch_start).performClick();
        assertEquals("市南区东海西路", text(R.id.transNowEditText));
        assertEquals("请输入起点与终点", ShadowToast.getTextOfLatestToast());

        // After a fix the long press yields another address; the start is then replaced by a
        // picked tip, and choosing the pressed point as the end completes both ends, so plans must
        // follow.
        fix();
        root.findViewById(R.id.bmapsView).performLongClick();
        assertTrue(Phone.runUntil(() -> shown(R.id.searchTouchReaLayout), 5));
        assertEquals("市南区泰安路2号", text(R.id.trans_search_touch_info));
        type(R.id.transNowEditText, "五四");
        pickTip("五四广场");
        root.findViewById(R.id.bmapsView).performLongClick();
        assertTrue(Phone.runUntil(() -> shown(R.id.searchTouchReaLayout), 5));
        root.findViewById(R.id.trans_search_touch_end).performClick();
        assertEquals("市南区泰安路2号", text(R.id.transSearchEditText));
        awaitPlans();
    }

    @Test
    public void swapSwapsTheEndsAndSearchesAgain() throws Exception {
        fix();
        type(R.id.transSearchEditText, "李村");
        pickTip("李村");
        awaitPlans();
        // Swap exchanges the two field texts and searches again; the one-period wait before
        // polling keeps the plans from before the swap from passing the check.
        root.findViewById(R.id.transSearchSwitchButton).performClick();
        assertEquals("李村", text(R.id.transNowEditText));
        assertEquals("当前位置", text(R.id.transSearchEditText));
        Phone.runUntil(() -> false, 1);
        awaitPlans();
        shadowOf((ListView) root.findViewById(R.id.transPlanListview)).performItemClick(0);
        // The start marker is found by its drawable; after the swap it must sit at the picked
        // place's latitude, 36.1573, not at the fix.
        Marker start = (Marker) map.getOverlays().stream().filter(o -> o instanceof Marker
                && ((Marker) o).getIcon().getResourceId() == R.drawable.switch_dot_start2x).findFirst().get();
        assertEquals(36.1573, start.getPosition().latitude, 1e-6);
    }

    @Test
    public void unknownPlaceAndMissingStartAreTold() throws Exception {
        // An unknown name gives the not-found toast; a real tip with no start then gives the toast
        // asking for both ends, and after the wait no plan list shows.
        type(R.id.transSearchEditText, "不存在的地方");
        assertTrue(Phone.runUntil(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()), 5));
        type(R.id.transSearchEditText, "崂山");
        pickTip("崂山");
        assertEquals("请输入起点与终点", ShadowToast.getTextOfLatestToast());
        Phone.runUntil(() -> false, 1);
        assertTrue(!shown(R.id.transPlanListview));
    }

    @Test
    public void currentLocationAsTheEndWhileASearchRunsLeavesEveryThreadAlive() throws Exception {
        // A one-element array lets the handler lambda record an exception thrown on any thread.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The replaced default handler records crashes on background threads that would otherwise
        // escape the test; finally puts back the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // Forces the progress bar visible as if a search were running, then types the
            // current-location label into the end field.
            root.findViewById(R.id.transListProgressBar).setVisibility(View.VISIBLE);
            type(R.id.transSearchEditText, "当前位置");
            Phone.runUntil(() -> false, 1);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(null, crash[0]);
        // The fragment must have hidden the progress bar again, and no thread may have thrown.
        assertTrue(!shown(R.id.transListProgressBar));
    }

    /**
     * The step pager can hold several pages; this returns the first page's row container that has
     * children, or the last one checked if none has any.
     */
    private LinearLayout stepRows() throws Exception {
        ViewPager content = root.findViewById(R.id.contentPagers);
        assertTrue(Phone.runUntil(() -> content.getChildCount() > 0, 2));
        LinearLayout rows = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            rows = content.getChildAt(i).findViewById(R.id.searchResultDragAddReaLayoutItems);
            if (rows.getChildCount() > 0) break;
        }
        return rows;
    }

    @Test
    public void theEndRowStepsThroughItsOwnPlan() throws Exception {
        fix();
        type(R.id.transSearchEditText, "五四");
        pickTip("五四广场");
        awaitPlans();
        shadowOf((ListView) root.findViewById(R.id.transPlanListview)).performItemClick(0);
        ViewPager bottom = root.findViewById(R.id.detailBottomPagers);
        assertTrue(Phone.runUntil(() -> bottom.getChildCount() > 0, 2));
        bottom.getChildAt(0).performClick();
        ViewPager steps = root.findViewById(R.id.contentDetailBottomPagers);
        // Opens the ride row, pages to step 1 and keeps that camera target; after back, the last
        // (end) row opened the same way must reach the same target at step 1.
        stepRows().getChildAt(3).findViewById(R.id.trans_drag_details_text).performClick();
        // Going to page 0 first makes the move to page 1 a real page change, because setting the
        // current page again does not count as a change.
        steps.setCurrentItem(0);
        steps.setCurrentItem(1);
        LatLng second = map.getMapStatus().target;
        back();
        LinearLayout rows = stepRows();
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.trans_drag_details_text).performClick();
        steps.setCurrentItem(0);
        steps.setCurrentItem(1);
        assertEquals(second.latitude, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(second.longitude, map.getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void aPlaceWithoutLocationIsNotOfferedAsATip() throws Exception {
        type(R.id.transSearchEditText, "五四");
        ListView tips = root.findViewById(R.id.transListview);
        assertTrue(Phone.runUntil(() -> shown(R.id.transListview) && tips.getAdapter().getCount() > 0, 5));
        // Hands a hand-built result straight to the fragment's search listener: a line entry with
        // no location, and the square with one.
        com.baidu.mapapi.search.poi.PoiResult found = new com.baidu.mapapi.search.poi.PoiResult();
        com.baidu.mapapi.search.core.PoiInfo line = new com.baidu.mapapi.search.core.PoiInfo();
        line.name = "5路";
        line.address = "公交线路";
        com.baidu.mapapi.search.core.PoiInfo square = new com.baidu.mapapi.search.core.PoiInfo();
        square.name = "五四广场";
        square.address = "市南区";
        square.location = new LatLng(36.0617, 120.3846);
        found.getAllPoi().add(line);
        found.getAllPoi().add(square);
        ((MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).poiSearchResultListener.onGetPoiResult(found);
        ShadowLooper.idleMainLooper();
        // Only the entry that has a location is kept, so the tip list shrinks to that one place.
        assertEquals(1, tips.getAdapter().getCount());
        assertEquals("五四广场", ((java.util.Map<?, ?>) tips.getAdapter().getItem(0)).get("tipname"));
    }
}
