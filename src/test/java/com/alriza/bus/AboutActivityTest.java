/*
 * Robolectric tests of the about screen. The first test covers the update check, which downloads
 * an APK from StandInServer and hands it to the installer. The second covers the share action,
 * which opens the WeChat entry screen, and that screen closes when WeChat is absent.
 */
package com.alriza.bus;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alriza.bus.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, so a server started by one test does not answer the next.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void checkWithNewerVersionDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        StandInServer.start();
        // The "data" extra carries a version code of 31 and an alert text, while the screen shows
        // its own version as v3.0; the click below is expected to start an update.
        ContentValues data = new ContentValues();
        data.put("vercode", 31);
        data.put("alert", "3.1版");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(app, AboutActivity.class).putExtra("data", data)).setup().get();
        assertEquals("版本：v3.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.check).performClick();
        // Runs the fragment transaction queued by the click now, so the update fragment can be
        // found by its tag.
        about.getSupportFragmentManager().executePendingTransactions();
        assertTrue(about.getSupportFragmentManager().findFragmentByTag("update_app_fragment")
                .getArguments().getString("param1").startsWith("https://"));

        Intent[] install = {null};
        // Polls until the downloaded APK is handed to the installer, within the limit of 10. The
        // one-slot array lets the lambda store the intent it found.
        assertTrue(Phone.runUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        // The APK is offered through a content URI from the app's file provider rather than as a
        // file path.
        assertEquals("com.alriza.bus.fileProvider", install[0].getData().getAuthority());
        // The download lands in the external cache as new.apk; opening it as a zip and finding
        // version.txt shows that a whole archive was written.
        try (ZipFile apk = new ZipFile(new File(about.getExternalCacheDir(), "new.apk"))) {
            assertTrue(apk.getEntry("version.txt") != null);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
    }

    @Test
    public void shareOpensTheWeChatEntryWhichClosesWithoutWeChat() throws Exception {
        // No server is started for this test.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // tv_al_new is visible even when the screen is built without any update data.
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_al_new).getVisibility());
        about.shareToWeiXin(null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        // Building the entry screen from the captured intent runs its creation, which is expected
        // to finish it at once.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, share).setup().get();
        assertTrue(entry.isFinishing());
    }
}
