/*
 * Tests QinDaoNFCActivity reading a transit card and the NfcDetialActivity screen it opens, using
 * StandInCard's Field shadow and a package manager that reports NFC. A StandInCard is built from a
 * number, two dates, a balance in cents and its transactions, then tapped onto an activity
 * controller. The reader should open the detail screen, which lists balance and trips with the
 * newest first, and a second card tapped on that screen replaces what it shows. Two more tests
 * cover NFC switched off and NFC hardware missing, each shown as a snackbar whose action leads on.
 */
package com.alriza.bus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.Field.class)
public class QinDaoNFCActivityTest {

    @Before
    public void phoneWithNfc() {
        // Every test starts with the NFC feature reported; aPhoneWithoutNfcSaysSoAndCloses then
        // removes the hardware as well.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void aTappedCardShowsItsBalanceAndTrips() throws Exception {
        // Only this test enables the adapter; nfcSwitchedOffPointsToItsSettings relies on it
        // staying disabled.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ActivityController<QinDaoNFCActivity> reader = Robolectric.buildActivity(QinDaoNFCActivity.class).setup();
        // The balance 2350 shows as "23.50". The 5000 transaction with true shows as "￥+50.00" and
        // the 200 one with false as "￥2.00", so the flag decides the plus sign.
        new StandInCard("31000000000000012345", "20200101", "20301231", 2350)
                .transaction("20261101081500", 5000, true)
                .transaction("20261102073000", 200, false)
                .tap(reader);
        // The one-element array lets the lambda keep the intent it took, since
        // getNextStartedActivity removes it from the queue.
        Intent[] opened = {null};
        assertTrue(Phone.runUntil(() -> (opened[0] = shadowOf(reader.get()).getNextStartedActivity()) != null, 5));

        ActivityController<NfcDetialActivity> detail = Robolectric.buildActivity(NfcDetialActivity.class, opened[0]).setup();
        TextView balance = detail.get().findViewById(R.id.tv_balance);
        RecyclerView trips = detail.get().findViewById(R.id.rlv);
        // Runs one second of looper and background time so the list is bound before its rows are
        // read.
        Phone.runUntil(() -> false, 1);
        assertEquals("23.50", balance.getText().toString());
        assertEquals(2, trips.getAdapter().getItemCount());
        // Rows come newest first, and the 14-digit stamp is shown as year.month.day hour:minute,
        // so 20261102073000 becomes "2026.11.02 07:30".
        assertEquals("2026.11.02 07:30 ￥2.00", row(trips.getChildAt(0)));
        assertEquals("2026.11.01 08:15 ￥+50.00", row(trips.getChildAt(1)));

        // Tapping a second card on the detail screen updates it in place: 100 cents shows as
        // "1.00", and one trip replaces the two.
        new StandInCard("31000000000000067890", "20200101", "20301231", 100)
                .transaction("20261103120000", 150, false)
                .tap(detail);
        assertTrue(Phone.runUntil(() -> balance.getText().toString().equals("1.00"), 5));
        Phone.runUntil(() -> false, 1);
        assertEquals(1, trips.getAdapter().getItemCount());
        assertEquals("2026.11.03 12:00 ￥1.50", row(trips.getChildAt(0)));
    }

    @Test
    public void nfcSwitchedOffPointsToItsSettings() throws Exception {
        QinDaoNFCActivity reader = Robolectric.buildActivity(QinDaoNFCActivity.class).setup().get();
        // With NFC present but not enabled, a snackbar appears whose action opens the system NFC
        // settings.
        assertTrue(Phone.runUntil(() -> reader.findViewById(R.id.snackbar_text) != null, 3));
        assertEquals(reader.getString(R.string.nfc_open_help_text), ((TextView) reader.findViewById(R.id.snackbar_text)).getText().toString());
        reader.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(reader).getNextStartedActivity().getAction());
    }

    @Test
    public void aPhoneWithoutNfcSaysSoAndCloses() throws Exception {
        // Without NFC hardware, the snackbar's action closes the reader instead.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        QinDaoNFCActivity reader = Robolectric.buildActivity(QinDaoNFCActivity.class).setup().get();
        assertTrue(Phone.runUntil(() -> reader.findViewById(R.id.snackbar_text) != null, 3));
        assertEquals(reader.getString(R.string.nfc_disable_notify_text), ((TextView) reader.findViewById(R.id.snackbar_text)).getText().toString());
        reader.findViewById(R.id.snackbar_action).performClick();
        assertTrue(reader.isFinishing());
    }

    /**
     * Joins a trip row's date and payment texts with one space, which is the form the assertions
     * compare.
     */
    private static String row(View item) {
        return ((TextView) item.findViewById(R.id.tv_date)).getText() + " " + ((TextView) item.findViewById(R.id.tv_payment)).getText();
    }
}
