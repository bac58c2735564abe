/*
 * Robolectric tests of the route-planning tab of the main screen. They cover filling the start box
 * from a location fix, place suggestions and their stored history, plans between two places and
 * swapping them, the map of a plan, and the permission prompts. Each test opens MainActivity
 * through open, which also binds from, to and list. choose, row and texts drive and read the
 * screen by row position and by joining each visible text with '|'. Chosen places are stored as
 * GeoSuggestEntity records through SugarRecord, which some tests preset and then count.
 */
package com.alriza.bus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alriza.bus.entity.sugar.GeoSuggestEntity;
import com.alriza.bus.fragment.BaseFragment;
import com.alriza.bus.fragment.tab2.HuanChengFragmentTab2;
import com.alriza.bus.fragment.tab2.HuanChengSuggestFragment;
import com.alriza.bus.view.TabLayout;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuanChengFragmentTab2Test {

    private MainActivity main;
    private View tab;
    private EditText from, to;
    private RecyclerView list;

    /** Starts the app's main screen and selects the 换乘 tab, with or without the location permission. */
    private void open(boolean permitted) throws Exception {
        // The permission is granted before the activity is built, so it holds from the tab's first
        // check.
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab's index equals the page's index in main.pages.
        int position = -1;
        for (BaseFragment page : main.pages) {
            if (page instanceof HuanChengFragmentTab2) position = main.pages.indexOf(page);
        }
        ((TabLayout) main.findViewById(R.id.tab_layout)).getChildAt(position).performClick();
        // Runs queued work so the tab switch and the page's view creation finish before the views
        // are read.
        Phone.runUntil(() -> false, 1);
        tab = main.pages.get(position).getView();
        from = tab.findViewById(R.id.et_from);
        to = tab.findViewById(R.id.et_to);
        list = tab.findViewById(R.id.rlv);
    }

    private static void fix(double latitude, double longitude) {
        // simulateLocation delivers this fix to the listeners registered on the shadowed
        // LocationManager.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Types into the box and taps the listed place of that name. */
    private void choose(EditText box, String typed, String place) throws Exception {
        box.requestFocus();
        box.setText(typed);
        // Waits for the place's title followed by the separator, so typing "栈" matches only a row
        // whose whole title is the place.
        assertTrue(Phone.runUntil(() -> texts(list).contains(place + "|"), 2));
        // The row index is found by splitting the texts before the place and halving the count,
        // since each row shows two texts, a title and an address. Example: with "A|a addr|B|b
        // addr|" and place B, the prefix "A|a addr|" splits into 2 pieces, so B is row 1; a
        // first-place match gives an empty prefix, 1 piece, row 0.
        row(list, texts(list).substring(0, texts(list).indexOf(place + "|")).split("\\|").length / 2).performClick();
        Phone.runUntil(() -> false, 1);
    }

    private static View row(RecyclerView list, int position) {
        // Rows that are not laid out have no holder here, which is why stepList is scrolled before
        // its row 4 is read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // A view that is not VISIBLE adds nothing, and neither does its whole subtree, so the
        // string holds only what shows.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each text ends with '|', so an empty text still leaves a separator.
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private RecyclerView plans() {
        // When no plan view sits in huancheng_container this yields null, which the tests use to
        // check that the plans are gone.
        View suggest = tab.findViewById(R.id.huancheng_container);
        return suggest.findViewById(R.id.rlv_history);
    }

    @Test
    public void aLocationFixFillsTheStartAndFocusesTheEnd() throws Exception {
        open(true);
        // Until a fix arrives the start box shows the waiting text.
        assertEquals("正在获取位置信息...", from.getText().toString());
        fix(36.0872, 120.3530);
        Phone.runUntil(() -> false, 1);
        assertEquals("我的位置", from.getText().toString());
        // The chosen place travels as the box's tag, while its text reads 我的位置.
        GeoSuggestEntity here = (GeoSuggestEntity) from.getTag();
        assertEquals("台东三路", here.getTitle());
        assertEquals("青岛市市北区台东三路", here.getContent());
        // Once the start is filled, focus moves on to the end box.
        assertTrue(to.hasFocus());
    }

    @Test
    public void withoutThePermissionTheSnackbarOffersTheSettings() throws Exception {
        // the user has turned the permission down before
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        open(false);
        assertEquals("", from.getText().toString());
        String snackbar = texts(main.getWindow().getDecorView());
        // texts walks the whole decor view, so the snackbar's message and its action button show
        // up as two texts.
        assertTrue(snackbar, snackbar.contains("缺少位置信息和存储空间权限，请点击设置打开|设置|"));
    }

    @Test
    public void twoPlacesGivePlansThatSwapAndOpenOnTheMap() throws Exception {
        open(true);
        choose(from, "栈", "栈桥");
        assertEquals("栈桥", from.getText().toString());
        choose(to, "崂山", "崂山风景区");
        // One record is stored for each chosen place.
        assertEquals(2, SugarRecord.count(GeoSuggestEntity.class));

        assertTrue(Phone.runUntil(() -> plans() != null && plans().getAdapter().getItemCount() > 0, 2));
        Phone.runUntil(() -> false, 1);
        // Reads from the list's parent when that is a View, so anything laid out beside the list
        // is included.
        String shown = texts(plans().getParent() instanceof View ? (View) plans().getParent() : plans());
        // The first plan shows a fare estimate, the label A, distance and time, then its legs in
        // order with › between them.
        assertTrue(shown, shown.matches("打车约￥\\d+\\.\\d\\d（按驾车最短路径计算，信息仅供参考）\\|A\\|[\\d.]+公里（\\d+小时\\d+分钟）\\|步行\\|地铁3号线\\|›\\|501路\\|›\\|步行\\|"));

        // Swapping exchanges both the text and the tag of the two boxes, and the plans come back
        // with their legs reversed.
        tab.findViewById(R.id.iv_transfer_switch).performClick();
        Phone.runUntil(() -> false, 1);
        assertEquals("崂山风景区", from.getText().toString());
        assertEquals("栈桥", ((GeoSuggestEntity) to.getTag()).getTitle());
        assertTrue(texts(row(plans(), 0)).startsWith("A|"));
        assertTrue(texts(row(plans(), 0)), texts(row(plans(), 0)).contains("|步行|501路|›|地铁3号线|"));

        row(plans(), 0).performClick();
        // Tapping a plan starts MapActivity through the application; the intent is captured here
        // and the activity is built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        Phone.runUntil(() -> false, 1);
        String steps = texts(map.findViewById(R.id.dragView));
        // The map's panel lists the summary, the legs in travel order, then each step's place and
        // detail.
        assertTrue(steps, steps.matches("[\\d.]+公里（\\d+小时\\d+分钟）\\|501路\\|›\\|地铁3号线\\|›\\|步行\\|崂山风景区\\|步行\\|\\d+米\\|崂山\\|乘坐501路经过2站\\|李村\\|李村\\|地铁3号线\\(李村--火车站\\)\\|火车站\\|.*"));
        RecyclerView stepList = map.findViewById(R.id.recyclerview);
        // Row 4 has no holder until it is scrolled into view.
        stepList.scrollToPosition(4);
        Phone.runUntil(() -> false, 1);
        assertEquals("栈桥|", texts(row(stepList, 4)));
        AMap amap = ((MapView) map.findViewById(R.id.bdmap)).getMap();
        // The first marker is the start, the second is the first bus leg, and the last sits at
        // latitude 36.0600, the end place 栈桥.
        assertEquals("起点", amap.markers.get(0).getTitle());
        assertEquals("501路(崂山--李村)", amap.markers.get(1).getTitle());
        assertEquals(36.0600, amap.markers.get(amap.markers.size() - 1).getPosition().latitude, 1e-9);
        assertFalse(amap.polylines.isEmpty());
        // The map has no own location until a fix arrives.
        assertNull(amap.getMyLocation());
        fix(36.1870, 120.6260);
        Phone.runUntil(() -> false, 1);
        assertNotNull(amap.getMyLocation());

        // Back on the main screen first closes the plans instead of finishing the activity.
        main.onBackPressed();
        Phone.runUntil(() -> false, 1);
        assertNull(plans());
        assertFalse(main.isFinishing());
    }

    @Test
    public void focusShowsTheBoxHistoryThatTheFooterClears() throws Exception {
        // Three stored places: two for the end box and one for the start box; each box lists only
        // records of its own type.
        SugarRecord.saveInTx(new GeoSuggestEntity("栈桥", "市南区太平路12号", 1, 36.06, 120.319, "to"),
                new GeoSuggestEntity("台东", "市北区台东三路", 2, 36.0874, 120.3535, "to"),
                new GeoSuggestEntity("李村", "李沧区京口路", 3, 36.1573, 120.4282, "from"));
        open(false);
        to.requestFocus();
        Phone.runUntil(() -> false, 1);
        // The record numbered 2 lists above the one numbered 1, and the clearing footer ends the
        // list.
        assertEquals("台东|市北区台东三路|栈桥|市南区太平路12号|清除历史记录|", texts(list));

        // Row 2 is the footer; clicking it removes only the "to" records and leaves 李村.
        row(list, 2).performClick();
        Phone.runUntil(() -> false, 1);
        assertEquals(1, SugarRecord.count(GeoSuggestEntity.class));
        // iv_empty shows once the history has no rows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_empty).getVisibility());
        from.requestFocus();
        Phone.runUntil(() -> false, 1);
        // Picking a history row fills the box and moves focus to the other box.
        row(list, 0).performClick();
        assertEquals("李村", from.getText().toString());
        assertTrue(to.hasFocus());
    }

    @Test
    public void noPlanBetweenTwoPlacesSaysSo() throws Exception {
        open(true);
        // No plan exists between these two places, so a toast says so and no plans list appears.
        choose(from, "即墨", "即墨古城");
        choose(to, "栈", "栈桥");
        Phone.runUntil(() -> false, 1);
        assertEquals("未找到路径", ShadowToast.getTextOfLatestToast());
        assertNull(plans());
    }

    private HuanChengFragmentTab2 page() {
        for (BaseFragment page : main.pages) {
            if (page instanceof HuanChengFragmentTab2) return (HuanChengFragmentTab2) page;
        }
        throw new AssertionError("no transfer page");
    }

    @Test
    public void theFirstOpenWithoutThePermissionAsksForItAndARefusalOffersTheSettings() throws Exception {
        open(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Phone.runUntil(() -> false, 1);
        String snackbar = texts(main.getWindow().getDecorView());
        assertTrue(snackbar, snackbar.contains("缺少位置信息和存储空间权限，请点击设置打开|设置|"));
    }

    @Test
    public void leavingThePlansBeforeAnAnswerWithoutAPlanIsQuiet() throws Exception {
        open(true);
        choose(from, "栈", "栈桥");
        choose(to, "崂山", "崂山风景区");
        assertTrue(Phone.runUntil(() -> plans() != null && plans().getAdapter().getItemCount() > 0, 2));
        HuanChengSuggestFragment suggest = (HuanChengSuggestFragment) page().getChildFragmentManager().findFragmentByTag("suggest");
        // Starts a second search for a pair that has no plan, then leaves before its answer; the
        // late answer must neither show a toast nor bring the plans back.
        suggest.searchRoutePlan(new GeoSuggestEntity("即墨古城", "即墨区通济街", 3, 36.3870, 120.4470, "from"), (GeoSuggestEntity) to.getTag());
        main.onBackPressed();
        page().getChildFragmentManager().executePendingTransactions();
        Phone.runUntil(() -> false, 1);
        assertNull(plans());
        assertFalse("未找到路径".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void placesFoundAfterThePageViewIsGoneAreDropped() throws Exception {
        open(true);
        HuanChengFragmentTab2 page = page();
        to.requestFocus();
        to.setText("栈");
        // Detaching drops the view while the search for "栈" may still be pending; results that
        // arrive after this must be ignored.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        Phone.runUntil(() -> false, 1);
        assertNull(page.getView());
    }

    @Test
    public void theFooterAlsoClearsAPlaceChosenTwice() throws Exception {
        // Two identical 栈桥 records of type "to".
        SugarRecord.saveInTx(new GeoSuggestEntity("栈桥", "市南区太平路12号", 1, 36.06, 120.319, "to"),
                new GeoSuggestEntity("栈桥", "市南区太平路12号", 2, 36.06, 120.319, "to"),
                new GeoSuggestEntity("李村", "李沧区京口路", 3, 36.1573, 120.4282, "from"));
        open(false);
        to.requestFocus();
        Phone.runUntil(() -> false, 1);
        // The duplicate shows as a single row, so the footer sits at position 1.
        assertEquals("栈桥|市南区太平路12号|清除历史记录|", texts(list));
        row(list, 1).performClick();
        Phone.runUntil(() -> false, 1);
        // Both copies are removed, not only the one shown.
        assertEquals(0, SugarRecord.count(GeoSuggestEntity.class, "type = ?", new String[]{"to"}));
        assertEquals(1, SugarRecord.count(GeoSuggestEntity.class));
    }
}
