/*
 * Drives the app's start-up through Robolectric: the Welcome splash and its ad, MainActivity with
 * its sliding side menu, push binding, the menu header's account text, LoginActivity's account
 * dialog, and MainActivity's back and volume keys. Results are read back from the application
 * itself, from its SharedPreferences files, database path, broadcasts and started-activity queue,
 * after the activity code has written them. Background work is awaited with Phone.runUntil, which
 * keeps the main looper running in step with real time. Tests that need network answers call
 * StandInServer.start, and the @After method stops it after each test.
 */
package com.alriza.bus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.activity.LoginActivity;
import com.alriza.activity.MainActivity;
import com.alriza.fragments.MapFragment;
import com.alriza.fragments.MoreInfoFragment;
import com.alriza.fragments.RealTimeCollectFragment;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.baidu.android.pushservice.PushManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's start: Welcome, the sliding-menu MainActivity with its side menu, the account login. */
@RunWith(RobolectricTestRunner.class)
public class OldStartTest {

    /**
     * Every activity built here runs inside this application, so its preferences, database file,
     * broadcasts and started intents are where the assertions look.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, whether or not it started the server, so a server a test started does
     * not carry over into the next one.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * The "socialDate" file holds the account fields pduserid, switchType and userid, each written
     * and read through TripleDESTest's encrypts and decrypts.
     */
    private SharedPreferences social() {
        return app.getSharedPreferences("socialDate", Context.MODE_PRIVATE);
    }

    /**
     * getNextStartedActivity removes the intent it returns from Robolectric's queue, so each call
     * looks at a later start and a start of some other activity is dropped. It returns false while
     * the queue is empty, which lets runUntil keep polling.
     */
    private boolean started(Class<?> activity) {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(activity.getName());
    }

    @Test
    public void welcomeInstallsDataSendsShortcutThenOpensOldMain() throws Exception {
        // StandInServer is not started in this test, so everything checked below comes about
        // without server answers.
        Robolectric.buildActivity(Welcome.class).setup();
        // The database file, preferences and broadcast are only checked once Welcome has handed
        // off to MainActivity, within at most 5 seconds.
        assertTrue(Phone.runUntil(() -> started(MainActivity.class), 5));
        // A length above zero only proves that the database file exists and is not empty.
        assertTrue(app.getDatabasePath("qingdaobus.db").length() > 0);
        assertEquals("30", app.getSharedPreferences("initDataBase", Context.MODE_PRIVATE).getString("routesData", ""));
        assertEquals("1437025085", app.getSharedPreferences("updateData", Context.MODE_PRIVATE).getString("dataTime", ""));
        // Index 0 means the shortcut intent has to be the first broadcast the application sent;
        // its label is read from the standard shortcut name extra.
        assertEquals("青岛公交查询", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("android.intent.extra.shortcut.NAME"));
    }

    @Test
    public void adCountsDownAndSkipOpensMainAtOnce() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(Welcome.class).setup();
        assertTrue(Phone.runUntil(() -> started(MainActivity.class), 5));
        // The ad is expected to be fetched once MainActivity runs, so the test waits up to 8
        // seconds for the indexAd file to name the downloaded picture.
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences indexAd = app.getSharedPreferences("indexAd", Context.MODE_PRIVATE);
        assertTrue(Phone.runUntil(() -> indexAd.getString("adname", "").equals("splash_ad.jpg"), 8));
        // A second Welcome start, with the ad now recorded, shows the picture and a countdown
        // label that reads "4s 跳过" right after setup.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        TextView skip = welcome.findViewById(R.id.skipAdTextview);
        assertEquals("4s 跳过", skip.getText().toString());
        ImageView picture = welcome.findViewById(R.id.welcome_image);
        // 720 is the width of the bitmap the ImageView actually holds, which shows that the
        // downloaded file was decoded and displayed.
        assertEquals(720, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        skip.performClick();
        // A one-second limit shows that skip starts MainActivity at once rather than after the
        // countdown has run out.
        assertTrue(Phone.runUntil(() -> started(MainActivity.class), 1));
    }

    @Test
    public void startedPushWorkIsBoundSoTheNextStartDoesNotStartItAgain() throws Exception {
        // PushManager.RECORDED is a static list that can already hold calls from earlier tests, so
        // only entries added after this size are compared.
        int before = PushManager.RECORDED.size();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the looper lets the bind result posted back to the main thread run and store "ok"
        // under bind_flag.
        shadowOf(app.getMainLooper()).idle();
        assertEquals("ok", PreferenceManager.getDefaultSharedPreferences(app).getString("bind_flag", ""));
        // The second start sees bind_flag set, so exactly one startWork entry may be recorded
        // across both starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("startWork:0:standin-push-api-key"), PushManager.RECORDED.subList(before, PushManager.RECORDED.size()));
    }

    @Test
    public void menuEntriesSwitchTheContent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any menu click, the content frame holds RealTimeCollectFragment and the title is
        // "实时查询".
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RealTimeCollectFragment);
        assertEquals("实时查询", main.getActionBar().getTitle());
        ListView menu = main.findViewById(R.id.listMenu);
        // Opening the menu first lets the test check that picking an entry also closes it.
        main.toggle();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        // performItemClick needs a row view, so the adapter builds a fresh one for that position;
        // the position is passed as the id too.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        // Idling runs the pending fragment transaction and menu close before the title and
        // fragment are checked.
        shadowOf(main.getMainLooper()).idle();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals("换乘查询", main.getActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapFragment);
        main.toggle();
        // Entry 3 switches to MoreInfoFragment titled "更多"; entry 2 is not tested here.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("更多", main.getActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MoreInfoFragment);
    }

    @Test
    public void headerShowsTheSignedInAccountAndVersion() throws Exception {
        // The account is stored encrypted before MainActivity starts, so the header has to read it
        // from this file; the expected name is the decrypted userid.
        social().edit().putString("pduserid", TripleDESTest.encrypts("10001"))
                .putString("switchType", TripleDESTest.encrypts("qd"))
                .putString("userid", TripleDESTest.encrypts("qingdao")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.menuTextView);
        // The name is filled in after setup, so it is polled for up to 4 seconds instead of read
        // at once.
        assertTrue(Phone.runUntil(() -> name.getText().toString().equals("qingdao"), 4));
        assertEquals("版本：3.0", ((TextView) main.findViewById(R.id.menu_version)).getText().toString());
    }

    @Test
    public void firstRunStoresTheAnonymousIdAndShowsIt() throws Exception {
        StandInServer.start();
        // The permission and a device id are set up so that a device id can be read on a first run
        // with no stored account.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity has stored a pduserid, which it only does here with no account
        // already in the file.
        assertTrue(Phone.runUntil(() -> social().contains("pduserid"), 5));
        String id = TripleDESTest.decrypts(social().getString("pduserid", ""));
        // The id must be "100" followed by two digits, for example "10042"; passing id as the
        // message shows the actual value if it fails.
        assertTrue(id, id.matches("100\\d\\d"));
        assertEquals("pd", TripleDESTest.decrypts(social().getString("switchType", "")));
        TextView name = main.findViewById(R.id.menuTextView);
        // The header shows the fixed prefix "皮蛋" followed by the stored id, for example "皮蛋10042".
        assertTrue(Phone.runUntil(() -> name.getText().toString().equals("皮蛋" + id), 4));
    }

    /**
     * Starts the server, opens the account dialog from LoginActivity and submits it. The request
     * runs in the background, so each caller has to poll for the outcome.
     */
    private LoginActivity logIn(String user, String password) throws Exception {
        StandInServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bindZennoTec).performClick();
        // The latest dialog is the one the bindZennoTec click has just opened, so the username and
        // password fields are found inside it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return login;
    }

    @Test
    public void siteAccountLoginIsStored() throws Exception {
        LoginActivity login = logIn("qingdao", "bus2015");
        // LoginActivity finishing marks success; only after that are switchType and userid checked
        // in their encrypted form.
        assertTrue(Phone.runUntil(login::isFinishing, 5));
        assertEquals("qd", TripleDESTest.decrypts(social().getString("switchType", "")));
        assertEquals("qingdao", TripleDESTest.decrypts(social().getString("userid", "")));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = logIn("qingdao", "wrong");
        // Until the error appears, the latest dialog is still the login dialog, so the title has
        // to be compared too, not only checked for null.
        assertTrue(Phone.runUntil(() -> ShadowAlertDialog.getLatestDialog() != null
                && "通行证登录失败，请稍后再试".equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle()), 5));
        // A refused login leaves the activity open and writes no switchType.
        assertFalse(login.isFinishing());
        assertFalse(social().contains("switchType"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows the "再按一次退出程序" toast and keeps the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press follows at once, well inside the two seconds, and finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void volumeKeysAreLeftToTheSystem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returning false means MainActivity does not consume volume up, so the system still
        // handles it.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
