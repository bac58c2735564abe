/*
 * Robolectric tests of the fourth tab: the new-version badge and the matching red point on the tab
 * layout's fourth tab, the hot-line list read from cached preferences, and offline route data
 * written over the database. Each test builds a fresh MainActivity; only tests that call
 * StandInServer.start have a server, and stopServer stops it after every test. routesFound counts
 * the rows the route search query matches, and downloadOfflineData taps the download entry and
 * waits for its update_db dialog fragment to appear and go away.
 */
package com.alriza.bus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alriza.bus.db.BusDB;
import com.alriza.bus.util.DBChecker;
import com.alriza.bus.util.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTab4Test {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static View redPoint(MainActivity main) {
        // The red point is child 2 of the tab at index 3 in the tab layout.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(3)).getChildAt(2);
    }

    /** Rows that tab 1's route search finds for the key, as it queries them. */
    private int routesFound(String key) {
        SQLiteDatabase db = BusDB.getDB(app);
        // Rows with status '1' whose name contains the key, with the key wrapped in % wildcards,
        // sorted by sort_num.
        Cursor c = db.rawQuery("select * from ROUTES where status='1' and route_name like ? order by sort_num", new String[]{"%" + key + "%"});
        int count = c.getCount();
        c.close();
        // Each call opens and closes its own connection, so counts taken before and after a
        // download read the file as it is at that moment.
        db.close();
        return count;
    }

    private void downloadOfflineData(MainActivity main) throws InterruptedException {
        FragmentManager fm = main.getSupportFragmentManager();
        main.findViewById(R.id.tv_down_offline_data).performClick();
        // Runs the pending commit now, so the dialog fragment can be found right after the click.
        fm.executePendingTransactions();
        assertNotNull(fm.findFragmentByTag("update_db"));
        // The dialog goes away when the download ends, after both a success and a failure; this
        // polls for up to 10.
        assertTrue(Phone.runUntil(() -> fm.findFragmentByTag("update_db") == null, 10));
    }

    @Test
    public void newerVersionShowsBadgeAndReturningFromAnUpdateInAboutClearsIt() throws Exception {
        StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.tv_newversion);
        // The version check runs after setup, so this polls until the badge appears; the red point
        // must then show too, and a chat id must exist.
        assertTrue(Phone.runUntil(() -> badge.getVisibility() == View.VISIBLE, 10));
        assertEquals(View.VISIBLE, redPoint(main).getVisibility());
        assertNotNull(DeviceInfo.getChatId(app));

        main.findViewById(R.id.about_us).performClick();
        // About is started for a result, so AboutActivity is built from that intent and its
        // RESULT_OK is handed back to main through receiveResult.
        Intent toAbout = shadowOf(main).getNextStartedActivityForResult().intent;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, toAbout).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_newversion).getVisibility());
        about.findViewById(R.id.check).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
        shadowOf(main).receiveResult(toAbout, Activity.RESULT_OK, null);
        // Once main gets RESULT_OK, both the badge and the red point are gone.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, redPoint(main).getVisibility());
    }

    @Test
    public void theNewestVersionShowsNoBadge() throws Exception {
        // Sets the package's version code before the server starts and the activity is built,
        // since the test expects this code to leave no badge.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 31;
        StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition never holds, so this waits the full limit before checking that nothing
        // appeared.
        Phone.runUntil(() -> false, 3);
        assertEquals(View.GONE, main.findViewById(R.id.tv_newversion).getVisibility());
        assertEquals(View.GONE, redPoint(main).getVisibility());
    }

    @Test
    public void hotLinesFromTheCachedServicesListDialOnTap() throws Exception {
        // Seeds the cached services JSON with an empty url list and two phone entries, so the list
        // is built from preferences alone.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bianjson", "{\"url\":[],\"phone\":["
                + "{\"img\":\"\",\"title\":\"公交集团\",\"phone\":\"0532-85929111\"},"
                + "{\"img\":\"\",\"title\":\"交运集团\",\"phone\":\"96650\"}]}").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rl_hot_line);
        assertTrue(Phone.runUntil(() -> list.getChildCount() == 2, 5));
        ViewGroup row = list.getChildAt(1).findViewById(R.id.ll_hot_line);
        // Each row holds exactly one cell: the cell's child 0 holds the title at index 1, and
        // child 1 is the number.
        assertEquals(1, row.getChildCount());
        ViewGroup cells = (ViewGroup) row.getChildAt(0);
        assertEquals("交运集团", ((TextView) ((ViewGroup) cells.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("96650", ((TextView) cells.getChildAt(1)).getText().toString());

        // Tapping a row opens the dialer with ACTION_DIAL and the row's number, instead of placing
        // a call.
        row.performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:96650", dial.getDataString());

        // Rebinding must not add cells on top of the old ones, so every row still has exactly one
        // child.
        list.getAdapter().notifyDataSetChanged();
        Phone.runUntil(() -> false, 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(1, ((ViewGroup) list.getChildAt(i).findViewById(R.id.ll_hot_line)).getChildCount());
        }
    }

    @Test
    public void offlineDataReplacesTheRouteDatabase() throws Exception {
        // Puts a fresh copy of the database in place first; no route matches '11' and one matches
        // '801'.
        new DBChecker(app).copyDB(BusDB.DB_NAME);
        assertEquals(0, routesFound("11"));
        StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        downloadOfflineData(main);
        // After the download '11' is found and '801' still is, and the temporary tem.db file is
        // gone.
        assertEquals(1, routesFound("11"));
        assertEquals(1, routesFound("801"));
        assertFalse(app.getFileStreamPath("tem.db").exists());
    }

    @Test
    public void failedOfflineDownloadKeepsTheDatabase() throws Exception {
        // No server is started, so the download fails and the copied database must be unchanged:
        // '801' is found, '11' is not.
        new DBChecker(app).copyDB(BusDB.DB_NAME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        downloadOfflineData(main);
        assertEquals(1, routesFound("801"));
        assertEquals(0, routesFound("11"));
    }
}
