/*
 * Tests start-up under Robolectric. SplashActivity either merges route updates from StandInServer
 * into the ROUTES table or keeps the bundled routes, and then opens MainActivity. Other tests
 * cover a cached splash ad that counts down until skipped, DBChecker copying the bundled database
 * only once, and SplashADFragment reporting to its host on the main thread. The server is stopped
 * after every test but started only where a test needs it, so the other tests run with it down.
 */
package com.alriza.bus;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.alriza.bus.db.BusDB;
import com.alriza.bus.fragment.FragmentInteractionListener;
import com.alriza.bus.fragment.SplashADFragment;
import com.alriza.bus.rhttp.ADInterface;
import com.alriza.bus.util.ACache;
import com.alriza.bus.util.Constants;
import com.alriza.bus.util.DBChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private boolean mainStarted() {
        // getNextStartedActivity pops the intent from the queue, so each poll consumes one started
        // activity, and the method returns false once the queue is empty.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    private String worktime(String routeId) {
        SQLiteDatabase db = BusDB.getDB(app);
        // The route must exist, because the cursor is read without checking what moveToFirst
        // returned.
        Cursor c = db.rawQuery("select worktime from ROUTES where route_id = ?", new String[]{routeId});
        c.moveToFirst();
        String worktime = c.getString(0);
        c.close();
        db.close();
        return worktime;
    }

    @Test
    public void serverRouteUpdateLandsInRoutesThenMainOpens() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls for up to 15 seconds until MainActivity starts, popping any other started activity
        // on the way.
        assertTrue(Phone.runUntil(this::mainStarted, 15));
        assertEquals("5:30-22:30", worktime("2"));
        assertEquals("6:00-21:30", worktime("1"));
        // A run with the server must leave the route_update_data_md5 preference set, while the run
        // without it expects that preference unset.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("route_update_data_md5"));
    }

    @Test
    public void withoutServerTheBundledRoutesAreInPlaceAndMainOpens() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Phone.runUntil(this::mainStarted, 15));
        assertEquals("5:30-22:00", worktime("2"));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("route_update_data_md5", null));
    }

    @Test
    public void cachedAdCountsDownAndSkipOpensMain() throws Exception {
        String pic = "http://transit.example/ad/splash_ad.jpg";
        // The cached ad's start and end window spans the current time, and its showtime is 30.
        ACache.get(app).put(SplashActivity.AD_CACHE_FNAME, "[{\"pic_type\":\"ad\",\"showtime\":30,\"pic_android\":\"" + pic
                + "\",\"start\":\"2000-01-01 00:00:00\",\"end\":\"2099-12-31 23:59:59\"}]");
        // The picture is copied to the file named by the cache path, the URL's hashCode and
        // ".jpg".
        Files.copy(Paths.get("stubs/data/ad/splash_ad.jpg"), Paths.get(Constants.getCachePath(app) + pic.hashCode() + ".jpg"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Button skip = splash.findViewById(R.id.btn_offset);
        // The skip button's text must come to end in a countdown number.
        assertTrue(Phone.runUntil(() -> skip.getText().toString().matches("跳过 \\d+"), 10));
        assertTrue(splash.findViewById(R.id.ad_container).getAlpha() > 0);
        // Four idle seconds are well within the 30-second showtime, so MainActivity must not have
        // started yet.
        Phone.runUntil(() -> false, 4);
        assertTrue(!mainStarted());
        skip.performClick();
        assertTrue(Phone.runUntil(this::mainStarted, 2));
    }

    @Test
    public void theDbCheckerCopiesTheBundledDbOnceForThisVersion() throws Exception {
        // A one-element array lets the anonymous callback change the count.
        int[] copies = {0};
        DBChecker.Callback counted = new DBChecker.Callback() {
            @Override
            public void onError(String e) {
            }

            @Override
            public void onFinish(boolean result) {
                copies[0]++;
            }
        };
        new DBChecker(app).checkDB(counted);
        // The first check must call onFinish exactly once and leave a non-empty database file.
        assertTrue(Phone.runUntil(() -> copies[0] == 1, 10));
        assertTrue(app.getDatabasePath(BusDB.DB_NAME).length() > 0);
        new DBChecker(app).checkDB(counted);
        // A second DBChecker must not call onFinish again. runUntil returning false means the
        // count stayed at 1 for the whole 3 seconds.
        assertFalse(Phone.runUntil(() -> copies[0] == 2, 3));
    }

    /** A host for the splash ads, noting the thread it is told on that they are done. */
    public static class AdHost extends FragmentActivity implements FragmentInteractionListener<Object, Object> {
        /**
         * Stays null until onFragmentInteraction runs.
         */
        Thread toldOn;

        @Override
        public Object onFragmentInteraction(Object args) {
            toldOn = Thread.currentThread();
            return null;
        }

        @Override
        public Object onFragmentResult(Object args) {
            return null;
        }
    }

    @Test
    public void twoSplashAdsShowInTurnAndTheHostIsToldOnTheMainThread() throws Exception {
        // Two ads with a showtime of 3 each, parsed into the same type the fragment's factory
        // takes.
        ArrayList<ADInterface.Result> ads = new Gson().fromJson("[{\"pic_type\":\"ad\",\"showtime\":3,\"pic_android\":\"http://transit.example/ad/splash_ad.jpg\"},"
                + "{\"pic_type\":\"ad\",\"showtime\":3,\"pic_android\":\"http://transit.example/ad/splash_ad2.jpg\"}]",
                new TypeToken<ArrayList<ADInterface.Result>>() {}.getType());
        AdHost host = Robolectric.buildActivity(AdHost.class).setup().get();
        // commitNow attaches the fragment synchronously, before polling starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SplashADFragment.newInstance(ads)).commitNow();
        assertTrue(Phone.runUntil(() -> host.toldOn != null, 10));
        // The host must be told on the main looper's thread, not on a background one.
        assertSame(Looper.getMainLooper().getThread(), host.toldOn);
    }
}
