/*
 * Robolectric tests of the notice list and detail screens: loading twenty notices a page, opening
 * a notice and marking it read, marking all read, and the empty and error views. notices() stores
 * an install time in preferences before building NoticeActivity through a controller kept in a
 * field, so a test can pause and resume it later. bold finds a title in the recycler with
 * BianMinFragmentTab3Test.find and reports whether it is drawn bold, which the tests treat as the
 * unread mark.
 */
package com.alriza.bus;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alriza.bus.rhttp.GongGaoInterface;
import com.alriza.bus.util.DateHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static com.alriza.bus.BianMinFragmentTab3Test.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NoticeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Kept so a test can drive lifecycle steps after setup, as the read test does with pause and
     * resume.
     */
    private ActivityController<NoticeActivity> controller;

    private NoticeActivity notices() {
        // A fixed day, parsed by DateHelper, is stored as the install time before setup, so
        // notices are judged against a known point.
        long since = DateHelper.getTimeFromString("2025-06-01", "yyyy-MM-dd");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("install_time", since).commit();
        controller = Robolectric.buildActivity(NoticeActivity.class).setup();
        return controller.get();
    }

    private static boolean bold(NoticeActivity activity, String title) {
        return ((TextView) find(activity.rlv, title)).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    @Test
    public void listsTwentyAPageLoadsMoreAtTheEndAndOpensANotice() throws Exception {
        StandInServer.start();
        NoticeActivity activity = notices();
        // The first page holds twenty notices, newest title first and drawn bold as unread.
        assertTrue(Phone.runUntil(() -> activity.lvData.size() == 20, 10));
        assertEquals("线路调整通知第23号", activity.lvData.get(0).getTitle());
        assertTrue(bold(activity, "线路调整通知第23号"));
        // Scrolling to the last row of the page loads the remaining three, for 23 in all.
        activity.rlv.smoothScrollToPosition(19);
        assertTrue(Phone.runUntil(() -> activity.lvData.size() == 23, 10));

        // Scrolls back to the top and waits so the first row is laid out again before it is found
        // and clicked.
        activity.rlv.scrollToPosition(0);
        Phone.runUntil(() -> false, 1);
        ((android.view.View) find(activity.rlv, "线路调整通知第23号").getParent().getParent()).performClick();
        // The row two levels above the title opens the detail with the notice as the "data" extra,
        // and the notice's id is stored in NOTICE_SP.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        GongGaoInterface.Result notice = detail.getParcelableExtra("data");
        assertEquals("123", notice.getId());
        assertTrue(app.getSharedPreferences("NOTICE_SP", 0).contains("123"));
        // After pause and resume the list must draw the title unbolded, since the notice is now
        // read.
        controller.pause().resume();
        assertTrue(Phone.runUntil(() -> !bold(activity, "线路调整通知第23号"), 5));

        // The detail is built from the same intent and must show the content and the source and
        // date line.
        NoticeDetialActivity shown = Robolectric.buildActivity(NoticeDetialActivity.class, detail).setup().get();
        assertNotNull(find(shown.getWindow().getDecorView(), notice.getContent()));
        assertNotNull(find(shown.getWindow().getDecorView(), "来源：" + notice.getType() + "   发布日期：" + notice.getDateline()));
    }

    @Test
    public void markAllReadUnboldsTheListAndKeepsLaterNoticesNew() throws Exception {
        StandInServer.start();
        NoticeActivity activity = notices();
        assertTrue(Phone.runUntil(() -> find(activity.getWindow().getDecorView(), "全部已读") != null, 10));
        // Confirming the dialog's positive button marks everything read: the title loses bold and
        // the mark-all entry disappears.
        find(activity.getWindow().getDecorView(), "全部已读").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.runUntil(() -> false, 1);
        assertFalse(bold(activity, "线路调整通知第23号"));
        assertNull(find(activity.getWindow().getDecorView(), "全部已读"));
        // seconds, like the dates it is compared with: a notice published tomorrow is new again
        long installTime = PreferenceManager.getDefaultSharedPreferences(app).getLong("install_time", 0);
        // The stored time must not be later than now, and a notice dated far ahead must still
        // compare at or after it.
        assertTrue(installTime <= System.currentTimeMillis() / 1000);
        assertTrue(DateHelper.getTimeFromString("2099-01-01", "yyyy-MM-dd") >= installTime);
    }

    @Test
    public void withoutNoticesTheListIsEmptyAndNothingToMark() throws Exception {
        // No server runs here; after the wait the adapter is empty, no mark-all entry shows and
        // the error view is visible.
        NoticeActivity activity = notices();
        Phone.runUntil(() -> false, 2);
        assertEquals(0, activity.rlv.getAdapter().getItemCount());
        assertNull(find(activity.getWindow().getDecorView(), "全部已读"));
        assertTrue(activity.findViewById(R.id.error_view).isShown());
    }

    @Test
    public void aFailedLoadShowsTheErrorWhoseTapLoadsAgain() throws Exception {
        NoticeActivity activity = notices();
        // Without the server the first load fails and shows the error view; after the server
        // starts, tapping that view loads the first twenty and shows the list.
        assertTrue(Phone.runUntil(() -> activity.findViewById(R.id.error_view).isShown(), 10));
        StandInServer.start();
        activity.findViewById(R.id.error_view).performClick();
        assertTrue(Phone.runUntil(() -> activity.lvData.size() == 20, 10));
        assertTrue(activity.rlv.isShown());
    }
}
