/*
 * Drives the older app's chat wall, pushed bus news, the more page (hotline, data download,
 * version check), the NFC card reader, and the feedback and about screens under Robolectric,
 * against StandInServer, which is started before and stopped after every test. Most tests open
 * MainActivity, pick a side-menu entry through oldMainAt, then wait with Phone.runUntil for
 * background work to reach the UI before asserting on views, toasts or started intents. Static
 * fields the app keeps between screens are reset after each test, so one test's push or
 * chat-refresh state cannot leak into the next.
 */
package com.alriza.bus;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.activity.AboutUs;
import com.alriza.activity.BusNewsDetail;
import com.alriza.activity.FeedBack;
import com.alriza.activity.MainActivity;
import com.alriza.chat.ChatMsgEntity;
import com.alriza.chat.FaceConversionUtil;
import com.alriza.chat.FaceRelativeLayout;
import com.alriza.constants.CommonApp;
import com.alriza.fragments.BusNewsFragment;
import com.alriza.fragments.ChatFragment;
import com.alriza.nfc.NFCard;
import com.alriza.utils.ChatAsyncImageLoader;
import com.alriza.utils.GetMessageServices;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInCard;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's chat wall, bus news, 更多 page with its card reader, and FeedBack. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.Field.class)
public class OldMoreTest {

    /**
     * The Robolectric application shared by every helper; shadowOf(app) is where started
     * activities, started services and granted permissions are read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // The server is running for every test by default; tests that need a network failure stop
        // it themselves at the point where the failure should begin.
        StandInServer.start();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
        // busPush and isServicesRefreshStates are static, so they outlive a test in the same JVM;
        // zeroing them keeps a push-opened news list or a running chat poll from changing the next
        // test.
        BusNewsFragment.busPush = 0;
        ChatFragment.isServicesRefreshStates = 0;
    }

    /**
     * Builds MainActivity through its whole lifecycle, opens the sliding menu and clicks the row
     * at index entry, then drains the main looper so the chosen fragment's transaction has run; in
     * the tests below 2 gives the chat wall and 3 the more page.
     */
    private MainActivity oldMainAt(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.listMenu);
        main.toggle();
        // performItemClick needs a real row view, so one is taken from the menu's own adapter;
        // both position and id are the entry index.
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The chat wall as an anonymous user 10001, with the poll service running as Android runs it. */
    private MainActivity chatWall() throws Exception {
        // The phone-state permission is granted before anything on the chat path can ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The login is stored the way the app reads it back, each value passed through
        // TripleDESTest.encrypts: login type pd and user id 10001 under both pduserid and userid.
        app.getSharedPreferences("socialDate", Context.MODE_PRIVATE).edit()
                .putString("switchType", TripleDESTest.encrypts("pd"))
                .putString("pduserid", TripleDESTest.encrypts("10001"))
                .putString("userid", TripleDESTest.encrypts("10001")).commit();
        MainActivity main = oldMainAt(2);
        // A one-element array lets the lambda below keep the service intent it finds.
        Intent[] service = {null};
        // Each check takes the next started-service intent off the shadow's queue, so this waits
        // until the chat fragment has started some service.
        assertTrue(Phone.runUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null, 3));
        assertEquals(GetMessageServices.class.getName(), service[0].getComponent().getClassName());
        // Robolectric does not run started services by itself, so the poll service is built from
        // the captured intent and given onCreate and one onStartCommand with start id 1.
        Robolectric.buildService(GetMessageServices.class, service[0]).create().startCommand(0, 1);
        return main;
    }

    @Test
    public void chatPollShowsTheWallThenAPostComesBack() throws Exception {
        MainActivity main = chatWall();
        ListView wall = main.findViewById(R.id.chatListview);
        // The poll's first answer fills the wall with exactly 20 messages; index 0 and index 19
        // are the two ends checked next.
        assertTrue(Phone.runUntil(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 20, 5));
        ChatMsgEntity admin = (ChatMsgEntity) wall.getAdapter().getItem(19);
        assertEquals("青岛公交查询", admin.getName());
        assertEquals("true", admin.getAdmin());
        assertEquals("小海", ((ChatMsgEntity) wall.getAdapter().getItem(0)).getName());
        // Times are shown relative to now, so the server's timestamps come out as minutes-ago
        // text: 4 minutes for the last item and 8 for the one before it.
        assertEquals("4分钟前", ((ChatMsgEntity) wall.getAdapter().getItem(19)).getDate());
        assertEquals("8分钟前", ((ChatMsgEntity) wall.getAdapter().getItem(18)).getDate());

        EditText text = main.findViewById(R.id.et_sendmessage);
        text.setText("末班车几点？");
        // The condition never holds, so this only lets time pass for the full limit; without the
        // wait the post would fall inside the 3-second limit that the next test shows being
        // enforced.
        Phone.runUntil(() -> false, 3);
        main.findViewById(R.id.btn_send).performClick();
        // The accepted post is appended after the 20 wall messages, as item 20.
        assertTrue(Phone.runUntil(() -> wall.getAdapter().getCount() == 21, 8));
        ChatMsgEntity own = (ChatMsgEntity) wall.getAdapter().getItem(20);
        assertEquals("末班车几点？", own.getText());
        // The author name is a fixed prefix followed by the user id saved in chatWall, and msgType
        // is false for the user's own post.
        assertEquals("皮蛋10001", own.getName());
        assertFalse(own.getMsgType());
        // The box is emptied after the send rather than at the click, so this is waited for.
        assertTrue(Phone.runUntil(() -> text.getText().length() == 0, 2));
    }

    @Test
    public void chatRefusesEmptyAndTooFastPosts() throws Exception {
        MainActivity main = chatWall();
        // With an empty box the click gives the empty-message toast, and no send happens.
        main.findViewById(R.id.btn_send).performClick();
        assertEquals("请勿发送空消息哦", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.et_sendmessage)).setText("你好");
        // This click comes straight after the wall opened, so even real text is refused by the
        // 3-second limit.
        main.findViewById(R.id.btn_send).performClick();
        assertEquals("请勿在3秒内发送哦亲", ShadowToast.getTextOfLatestToast());
    }

    /** The push service hands a click on a pushed news notification to the app's receiver. */
    private MainActivity pushedNewsClicked() {
        // Clearing the static cached list makes the news fragment fetch from the server instead of
        // reusing a list left by another test.
        CommonApp.newsList = null;
        // The broadcast is limited to the app's package, so its own receiver for the push
        // library's notification-click action handles it and starts MainActivity.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // MainActivity is built from the receiver's intent, which makes it open on the news list
        // rather than its default content.
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    @Test
    public void pushedNewsListOpensTheDetailPage() throws Exception {
        MainActivity main = pushedNewsClicked();
        ListView news = main.findViewById(R.id.lv_news);
        // The server's news list holds four entries.
        assertTrue(Phone.runUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() == 4, 5));
        // Row 1 is the news item with id 302; the detail screen receives it as the id extra and
        // builds its page address from it.
        shadowOf(news).performItemClick(1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BusNewsDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals("302", opened.getStringExtra("id"));
        BusNewsDetail detail = Robolectric.buildActivity(BusNewsDetail.class, opened).setup().get();
        WebView page = detail.findViewById(R.id.wb_busDetail);
        assertEquals("http://transit.citynews.example/api/news.php?a=view&id=302", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void newsErrorViewRetriesWhenTheServerIsBack() throws Exception {
        // With the server stopped before the list is requested, the first fetch fails and the
        // error view is shown.
        StandInServer.stop();
        MainActivity main = pushedNewsClicked();
        TextView error = main.findViewById(R.id.tv_error);
        assertTrue(Phone.runUntil(error::isShown, 8));
        StandInServer.start();
        // Restarting the server alone changes nothing on screen; the refresh button triggers the
        // new fetch, after which the list replaces the error view.
        main.findViewById(R.id.btn_refresh).performClick();
        ListView news = main.findViewById(R.id.lv_news);
        assertTrue(Phone.runUntil(() -> news.isShown() && news.getAdapter().getCount() == 4, 5));
        assertFalse(error.isShown());
    }

    @Test
    public void moreDialsTheHotline() {
        MainActivity main = oldMainAt(3);
        // The hotline row starts ACTION_DIAL, which only fills in the dialer, so no call
        // permission is involved.
        main.findViewById(R.id.moreinfoRexiandianhua).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:55501234"), dial.getData());
    }

    @Test
    public void dataDownloadReplacesTheRouteDatabase() throws Exception {
        MainActivity main = oldMainAt(3);
        // A few non-database bytes are written where the route database lives, so a finished
        // download can be told apart from the old file.
        File db = app.getDatabasePath("qingdaobus.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "old".getBytes());
        main.findViewById(R.id.moreinfoDownloadDataTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server hands out the bundled asset database, so a complete download has exactly its
        // length; ISO-8859-1 then maps each byte to one char so the SQLite header can be matched.
        byte[] served = Files.readAllBytes(new File("src/main/assets/qingdaobus.db").toPath());
        assertTrue(Phone.runUntil(() -> db.length() == served.length, 8));
        assertTrue(new String(Files.readAllBytes(db.toPath()), "ISO-8859-1").startsWith("SQLite format 3"));
    }

    @Test
    public void cardReaderShowsBalanceAndTrips() throws Exception {
        // The reader needs the NFC feature and an enabled adapter, and both are set on shadows
        // before the activity is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ActivityController<NFCard> reader = Robolectric.buildActivity(NFCard.class).setup();
        // The balance is in hundredths, so 2350 shows as 23.50; a 5000 top-up shows as +50.00 and
        // a 200 trip as -2.00, and the later-dated trip is listed first.
        new StandInCard("31000000000000012345", "20200101", "20301231", 2350)
                .transaction("20261101081500", 5000, true)
                .transaction("20261102073000", 200, false)
                .tap(reader);
        assertEquals("23.50", ((TextView) reader.get().findViewById(R.id.nfc_num_textview1)).getText().toString());
        ListView trips = reader.get().findViewById(R.id.nfcDetailListview);
        assertEquals(2, trips.getAdapter().getCount());
        assertEquals("-2.00", ((java.util.Map<?, ?>) trips.getAdapter().getItem(0)).get("cash"));
        assertEquals("+50.00", ((java.util.Map<?, ?>) trips.getAdapter().getItem(1)).get("cash"));
        // another card with fewer trips shows only its own
        new StandInCard("31000000000000067890", "20200101", "20301231", 100)
                .transaction("20261103120000", 150, false)
                .tap(reader);
        // Tapping a second card replaces the list rather than adding to it: one row, with 150
        // shown as -1.50.
        assertEquals(1, trips.getAdapter().getCount());
        assertEquals("-1.50", ((java.util.Map<?, ?>) trips.getAdapter().getItem(0)).get("cash"));
    }

    @Test
    public void feedbackIsSentOnceAndRefusedAgain() throws Exception {
        // The same text is sent twice from fresh activities; the server accepts the first and
        // refuses the second as already submitted, and the app shows each answer as a toast.
        for (String expected : new String[]{"感谢您的反馈！", "留言提交失败：这条留言已经提交过了"}) {
            FeedBack feedBack = Robolectric.buildActivity(FeedBack.class).setup().get();
            ((EditText) feedBack.findViewById(R.id.help_feedback)).setText("26路晚上车太少");
            // Menu item 0 is the submit action.
            shadowOf(feedBack).clickMenuItem(0);
            assertTrue(Phone.runUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5));
        }
    }

    @Test
    public void aboutUsTellsTheVersionCheckFailed() throws Exception {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // The server is stopped only after the screen is up, so only the update check meets a dead
        // server.
        StandInServer.stop();
        about.findViewById(R.id.checkUpdte).performClick();
        // The check button is disabled while checking, so its being enabled again marks the end of
        // the check; the toast then reports the network failure.
        assertTrue(Phone.runUntil(() -> about.findViewById(R.id.checkUpdte).isEnabled(), 8));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondStartOfTheChatPollKeepsItRunning() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Two onStartCommand calls, with start ids 1 and 2, reach one service instance before it
        // is destroyed; the test passes as long as none of these throws.
        Robolectric.buildService(GetMessageServices.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
    }

    @Test
    public void pickingEmojisInARowKeepsOneWatcherOnTheMessage() throws Exception {
        // The emoji table is loaded before the chat opens, so the face panel has items to pick.
        FaceConversionUtil.getInstace().getFileText(app);
        MainActivity main = chatWall();
        FaceRelativeLayout faces = main.findViewById(R.id.chat_face_container);
        EditText text = main.findViewById(R.id.et_sendmessage);
        faces.onItemClick(null, null, 0, 0);
        // The watcher count after the first pick is the baseline; two further picks must leave the
        // EditText with the same number of watchers.
        int watchers = shadowOf(text).getWatchers().size();
        faces.onItemClick(null, null, 1, 1);
        faces.onItemClick(null, null, 2, 2);
        assertEquals(watchers, shadowOf(text).getWatchers().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the file as a phone does
    public void anAvatarThatFailedToDownloadLoadsOnceTheServerIsBack() throws Exception {
        // Two image addresses: avatar goes through loadImageFromUrl and head through
        // loadBitMapFromUrl.
        String avatar = "http://transit.example/ad/spring.jpg", head = "http://transit.example/ad/splash_ad.jpg";
        StandInServer.stop();
        // With the server down, both loaders return null.
        assertNull(ChatAsyncImageLoader.loadImageFromUrl(app, avatar));
        assertNull(ChatAsyncImageLoader.loadBitMapFromUrl(app, head));
        // The cache file for head is named by the Base64 of its address with default flags; a
        // failed download must leave no such file behind.
        assertFalse(new File(app.getCacheDir(), android.util.Base64.encodeToString(head.getBytes(), 0)).exists());
        StandInServer.start();
        // The earlier failure for the avatar is not remembered, so once the server is back the
        // same address loads.
        assertNotNull(ChatAsyncImageLoader.loadImageFromUrl(app, avatar));
    }

    @Test
    public void chatPostsTextWithABracketedGroupAsTyped() throws Exception {
        MainActivity main = chatWall();
        ListView wall = main.findViewById(R.id.chatListview);
        assertTrue(Phone.runUntil(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 20, 5));
        ((EditText) main.findViewById(R.id.et_sendmessage)).setText("几路车到[ab 1]站？");
        // Waits out the 3-second send limit, as in chatPollShowsTheWallThenAPostComesBack.
        Phone.runUntil(() -> false, 3);
        main.findViewById(R.id.btn_send).performClick();
        assertTrue(Phone.runUntil(() -> wall.getAdapter().getCount() == 21, 8));
        assertEquals("几路车到[ab 1]站？", ((ChatMsgEntity) wall.getAdapter().getItem(20)).getText());
    }

    @Test
    public void chatSendGivesTheButtonBackWhenTheServerIsDown() throws Exception {
        MainActivity main = chatWall();
        ListView wall = main.findViewById(R.id.chatListview);
        assertTrue(Phone.runUntil(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 20, 5));
        // Stopped only after the wall has loaded, so only the send fails.
        StandInServer.stop();
        ((EditText) main.findViewById(R.id.et_sendmessage)).setText("你好");
        Phone.runUntil(() -> false, 3);
        main.findViewById(R.id.btn_send).performClick();
        // While sending, the button is hidden and a progress bar shown; after the failure the
        // button must be back and the bar gone.
        assertTrue(Phone.runUntil(() -> main.findViewById(R.id.btn_send).getVisibility() == android.view.View.VISIBLE, 8));
        assertFalse(main.findViewById(R.id.sendMessageProgressBar).isShown());
    }

    @Test
    public void chatOpensForATencentLoginWithoutExpiry() throws Exception {
        // Only a login type other than pd is stored, with no user id and no expiry, and the chat
        // fragment must still open and show its list.
        app.getSharedPreferences("socialDate", Context.MODE_PRIVATE).edit()
                .putString("switchType", TripleDESTest.encrypts("tencent")).commit();
        MainActivity main = oldMainAt(2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ChatFragment);
        assertTrue(main.findViewById(R.id.chatListview).isShown());
    }

    @Test
    public void chatClosesAfterItsViewWasRebuilt() throws Exception {
        MainActivity main = oldMainAt(2);
        android.support.v4.app.Fragment chat = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Detaching and re-attaching rebuilds the chat fragment's view; removing it afterwards
        // must still complete and leave it no longer added.
        main.getSupportFragmentManager().beginTransaction().detach(chat).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(chat).commitNow();
        main.getSupportFragmentManager().beginTransaction().remove(chat).commitNow();
        assertFalse(chat.isAdded());
    }

    @Test
    public void olderChatMessagesComeInOrderAboveTheWall() throws Exception {
        MainActivity main = chatWall();
        ListView wall = main.findViewById(R.id.chatListview);
        assertTrue(Phone.runUntil(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 20, 5));
        ((ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onHeaderRefresh(null);
        assertTrue(Phone.runUntil(() -> wall.getAdapter().getCount() > 20, 5));
        // The older messages go above the wall in time order, so the welcome message is first and
        // the next-oldest message follows it.
        assertEquals("欢迎来到青岛公交查询聊天墙，文明发言哦", ((ChatMsgEntity) wall.getAdapter().getItem(0)).getText());
        assertEquals("今天早上的1路车好挤啊", ((ChatMsgEntity) wall.getAdapter().getItem(1)).getText());
    }

    @Test
    public void versionCheckWithoutTheServerSaysTheNetworkFailed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = oldMainAt(3);
        StandInServer.stop();
        main.findViewById(R.id.moreinfoCheckNewVersionTv).performClick();
        // The check button is enabled again when the check ends; the network-error toast must have
        // been shown and the no-new-version toast must not, so a failed check is never reported as
        // up to date.
        assertTrue(Phone.runUntil(() -> main.findViewById(R.id.moreinfoCheckNewVersionTv).isEnabled(), 15));
        assertTrue(ShadowToast.showedToast("网络异常"));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.no_new_version)));
    }
}
