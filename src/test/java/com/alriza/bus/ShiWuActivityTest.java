/*
 * Drives ShiWuActivity, a paged list of notices, under Robolectric against StandInServer. Each
 * test first registers this device and starts the server, and stops the server afterwards. The
 * static helpers work together: openList builds the activity and waits until rows are on screen,
 * row and layOut re-run the RecyclerView's layout before searching its attached children, and
 * swipeUp drags the list so that it asks for the next page. The tests cover the first page,
 * opening a photo, deleting and editing a notice this device owns, the offline and failed-load
 * screens, and paging after a delete.
 */
package com.alriza.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alriza.bus.rhttp.ShiWuInterface;
import com.alriza.bus.util.CertificateHelper;
import com.alriza.bus.util.DeviceInfo;
import com.scottyab.aescrypt.AESCrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShiWuActivityTest {

    /** This device as the More tab registers it: its chat id kept encrypted in the preferences. */
    static void registered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The AES key is the signing certificate's SHA-1 fingerprint as CertificateHelper reports
        // it, and the stored value is the id encrypted under that key.
        String key = new CertificateHelper(app).getCertificateSHA1Fingerprint();
        // commit() writes synchronously, so the preference is in place before any activity is
        // built in the same test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("encry_id", AESCrypt.encrypt(key, "qd-device-1")).commit();
        // A new process: DeviceInfo has not read an id yet (an earlier test's main screen may have)
        Field cached = DeviceInfo.class.getDeclaredField("mChatId");
        cached.setAccessible(true);
        // The target is null because the field is static, and setAccessible lets the write through
        // whatever access the field declares.
        cached.set(null, null);
    }

    static ShiWuActivity openList() throws Exception {
        // setup() takes the activity through create, start and resume, and makes it visible.
        ShiWuActivity list = Robolectric.buildActivity(ShiWuActivity.class).setup().get();
        RecyclerView rlv = list.findViewById(R.id.rlv);
        // Both counts must be positive, because the adapter can hold data before the RecyclerView
        // has laid out child views, and row() can only find attached children.
        assertTrue(Phone.runUntil(() -> rlv.getAdapter().getItemCount() > 0 && rlv.getChildCount() > 0, 10));
        return list;
    }

    /** The row showing that text. */
    static View row(ShiWuActivity list, String content) {
        // Laying out first attaches rows for data or scroll positions that arrived since the last
        // layout pass.
        layOut(list);
        RecyclerView rlv = list.findViewById(R.id.rlv);
        // Only attached children are searched, so a row that is scrolled off screen or removed
        // yields null, and the delete test relies on that.
        for (int i = 0; i < rlv.getChildCount(); i++) {
            TextView text = rlv.getChildAt(i).findViewById(R.id.tv_content);
            if (text != null && text.getText().toString().equals(content)) return rlv.getChildAt(i);
        }
        return null;
    }

    /** Lays the list out anew, as the phone's next frame would. */
    static void layOut(Activity activity) {
        View list = activity.findViewById(R.id.rlv);
        // Exact specs of the list's current width and height keep its size unchanged. This needs a
        // list that has been laid out once already, or both sizes are 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        // Laying out at the same bounds makes the RecyclerView apply pending adapter changes and
        // scrollToPosition calls.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** A finger drawn slowly up the list, lifted without a fling. */
    static void swipeUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 500, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 100 ms apart and 40 px each, take the finger from y=500 to 500 - 10*40 =
            // 100 over one second.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, 500 - i * 40, 0));
        }
        // Three more moves held at y=100 for 300 ms bring the tracked velocity to zero, so lifting
        // at t+1300 starts no fling.
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 100, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 100, 0));
    }

    static String text(View row, int id) {
        // Throws if the view with that id is missing or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void start() throws Exception {
        // Must run before any activity is built, so the encrypted id is already stored when the
        // activity reads it.
        registered();
        StandInServer.start();
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    @Test
    public void listsTwentyAPageWithMoreAtTheEndAndOpensPhotos() throws Exception {
        ShiWuActivity list = openList();
        RecyclerView rlv = list.findViewById(R.id.rlv);
        // The first load gives the adapter 21 items.
        assertEquals(21, rlv.getAdapter().getItemCount());

        View found = row(list, "在站台拾到一串钥匙");
        assertEquals("失物招领", text(found, R.id.tv_lingqu_tag));
        assertEquals("2026-11-24", text(found, R.id.tv_time));
        assertEquals("李先生", text(found, R.id.tv_danwei));
        assertEquals(View.VISIBLE, found.findViewById(R.id.edit_parent).getVisibility());
        assertEquals(View.GONE, found.findViewById(R.id.photos).getVisibility());

        View lost = row(list, "在2路车上丢了一把黑色雨伞");
        assertEquals("寻物启事", text(lost, R.id.tv_lingqu_tag));
        lost.findViewById(R.id.iv_1).performClick();
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://transit.example/upload/photo1.png", viewer.getStringExtra("data"));

        // Scrolling near the end and laying out makes the scroll take effect before the drag.
        rlv.scrollToPosition(19);
        layOut(list);
        swipeUp(rlv);
        // The drag must make the list load more. The extra second of idling after it lets the load
        // finish before the exact count is checked.
        assertTrue(Phone.runUntil(() -> rlv.getAdapter().getItemCount() > 21, 10));
        Phone.runUntil(() -> false, 1);
        assertEquals(23, rlv.getAdapter().getItemCount());
        // Scrolling to the last item attaches its row so row() can find it.
        rlv.scrollToPosition(22);
        Phone.runUntil(() -> false, 1);
        View bus = row(list, "乘客遗失黑色钱包一个");
        assertEquals("未领取", text(bus, R.id.tv_lingqu_tag));
        assertEquals("公交集团 1路队", text(bus, R.id.tv_danwei));
        assertEquals(View.VISIBLE, bus.findViewById(R.id.gongjiao_layout).getVisibility());
        assertEquals(View.GONE, bus.findViewById(R.id.edit_parent).getVisibility());
    }

    @Test
    public void deletesANoticeOfThisDevice() throws Exception {
        ShiWuActivity list = openList();
        View own = row(list, "在2路车上丢了一把黑色雨伞");
        own.findViewById(R.id.btn_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the toast the delete shows, then idles one more second so the list has time to
        // update.
        assertTrue(Phone.runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10));
        Phone.runUntil(() -> false, 1);
        // The notice must be gone both from the backing list lvData and from the attached rows.
        assertTrue(list.lvData.stream().noneMatch(n -> "在2路车上丢了一把黑色雨伞".equals(n.getContent())));
        assertNull(row(list, "在2路车上丢了一把黑色雨伞"));
    }

    @Test
    public void editsANoticeOfThisDevice() throws Exception {
        ShiWuActivity list = openList();
        row(list, "在站台拾到一串钥匙").findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The edit button hands the notice to the next activity as a parcelable under "data".
        ShiWuInterface.Result notice = edit.getParcelableExtra("data");
        assertEquals("在站台拾到一串钥匙", notice.getContent());

        // The publish screen is built from that same intent, so it opens with the notice's
        // content.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, edit).setup().get();
        TextView content = publish.findViewById(R.id.et_content);
        assertEquals("在站台拾到一串钥匙", content.getText().toString());
        content.setText("在站台拾到一串钥匙，已交到车站");
        publish.findViewById(R.id.iv_ok).performClick();
        // Clicking iv_ok must send the edit and finish the publish screen within 10 seconds.
        assertTrue(Phone.runUntil(publish::isFinishing, 10));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Delivers the publish screen's result code back to the list, as the system would when the
        // started activity returns.
        shadowOf(list).receiveResult(edit, shadowOf(publish).getResultCode(), null);
        assertTrue(Phone.runUntil(() -> row(list, "在站台拾到一串钥匙，已交到车站") != null, 10));
        assertEquals(View.VISIBLE, row(list, "在站台拾到一串钥匙，已交到车站").findViewById(R.id.tv_shenhe).getVisibility());
    }

    @Test
    public void offlineItSaysSoInsteadOfLoading() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the activity is built offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShiWuActivity list = Robolectric.buildActivity(ShiWuActivity.class).setup().get();
        // The condition is always false, so this idles for the full second before the snackbar
        // text is checked.
        Phone.runUntil(() -> false, 1);
        assertEquals(list.getString(R.string.net_work_error), ((TextView) list.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rlv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.swip).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheErrorInsteadOfAnEmptyList() throws Exception {
        // Stopping the server before the activity is built makes its first load fail.
        StandInServer.stop();
        ShiWuActivity list = Robolectric.buildActivity(ShiWuActivity.class).setup().get();
        assertTrue(Phone.runUntil(() -> list.findViewById(R.id.error_view).isShown(), 10));
    }

    @Test
    public void afterADeleteTheListStillPagesToItsEnd() throws Exception {
        ShiWuActivity list = openList();
        RecyclerView rlv = list.findViewById(R.id.rlv);
        row(list, "在2路车上丢了一把黑色雨伞").findViewById(R.id.btn_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10));
        // After the delete, the test waits until the adapter holds 21 items, and the drag must
        // then grow it to 22.
        assertTrue(Phone.runUntil(() -> rlv.getAdapter().getItemCount() == 21, 10));
        rlv.scrollToPosition(19);
        layOut(list);
        swipeUp(rlv);
        assertTrue(Phone.runUntil(() -> rlv.getAdapter().getItemCount() == 22, 10));
    }
}
