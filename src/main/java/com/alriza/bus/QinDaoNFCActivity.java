/*
 * Reads a transit card over NFC while this screen is in the foreground. onCreate builds the
 * pending intent, intent filters and tech lists. onResume checks the NFC adapter, shows a delayed
 * snackbar if NFC is missing or off, and enables foreground dispatch with those objects so that
 * tags arrive in onNewIntent; onPause turns dispatch off again. onNewIntent reads the tag on a
 * background task and, if the card holds data, opens the detail screen with the card as an extra.
 */
package com.alriza.bus;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.alriza.bus.nfc.Card;
import com.alriza.bus.nfc.NFCReader;
import com.alriza.bus.util.S;
import com.alriza.bus.util.WRHandler;

public class QinDaoNFCActivity extends BaseActivity {

    ImageView iv_nfc_card;
    NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] intentFiltersArray;
    String[][] techListsArray;

    /**
     * Shows the Snackbar carried in msg.obj, so any message posted to this handler must hold a
     * Snackbar there or the cast fails; checkNfcState posts it with a 1000 ms delay.
     */
    private WRHandler handler = new WRHandler(this) {
        @Override
        public void onMessage(Message msg) {
            ((Snackbar) msg.obj).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qin_dao_nfc);

        // Fills pendingIntent, intentFiltersArray and techListsArray, which onResume later passes
        // to enableForegroundDispatch, so this must run first.
        setNfcForceDispatch();

        getSupportActionBar().setTitle(R.string.qin_dao_nfc_act_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        iv_nfc_card = (ImageView) findViewById(R.id.iv_nfc_card);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.nfc_card_anim);
        iv_nfc_card.startAnimation(anim);
    }


    /**
     * Reassigns nfcAdapter on every resume. A null adapter means the device has no NFC, and the
     * snackbar's action finishes the activity. A disabled adapter gets a snackbar whose action
     * opens the NFC settings screen. An enabled adapter shows nothing.
     */
    private void checkNfcState() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.coor), R.string.nfc_disable_notify_text, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary_QinDaoTongNfc));
            Message msg = handler.obtainMessage(0, snackbar);
            handler.sendMessageDelayed(msg, 1000);
        } else if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.coor), R.string.nfc_open_help_text, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent settingIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(settingIntent);
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary_QinDaoTongNfc));
            Message msg = handler.obtainMessage(0, snackbar);
            handler.sendMessageDelayed(msg, 1000);
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void setNfcForceDispatch() {
        // SINGLE_TOP delivers the tag intent to this running instance through onNewIntent instead
        // of starting a new one. On API 31 and later a mutability flag is required, and
        // FLAG_MUTABLE lets the system add the tag extras.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("nfc fail", e);
        }
        IntentFilter nfc_tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter nfc_tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        // Each inner array lists techs that must all be present, and a tag matches if any inner
        // array does, so here NfcF or IsoDep.
        techListsArray = new String[][]{
                new String[]{NfcF.class.getName()},
                new String[]{IsoDep.class.getName()},
        };
        // 设置一个IntentFilters数组对象
        intentFiltersArray = new IntentFilter[]{ndef, nfc_tech, nfc_tag};

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        new AsyncTask<Tag, Integer, Card>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Card card) {
                super.onPostExecute(card);
                // card is null when readCard threw, and isEmpty skips cards that yielded no data.
                if (card != null && !card.isEmpty()) {
                    ContentValues contentValues = card.getInfo();
                    Log.e("NFCCCCCCC", contentValues.toString().substring(7, 13));

                    Intent intent = new Intent(QinDaoNFCActivity.this, NfcDetialActivity.class);
                    intent.putExtra("data", card);
                    startActivity(intent);
                }
            }

            @Override
            protected Card doInBackground(Tag... tags) {
                Card card = null;
                try {
                    // Runs off the UI thread. Any exception is logged through S.i, and null is
                    // returned to onPostExecute.
                    card = new NFCReader().readCard(tags[0]);
                } catch (Exception e) {
                    S.i(e);
                }
                return card;
            }
        }.execute(tag);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // nfcAdapter is null on devices without NFC, where dispatch was never enabled.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }

        StatService.onPageEnd(this, "琴岛通充值");
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNfcState();
        if (nfcAdapter != null) {
            // Dispatch is active only between onResume and onPause, which disables it.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
        }
        StatService.onPageStart(this, "琴岛通充值");
    }

    /**
     * Shrinks the snackbar message to 90% of its current pixel size, for example 40 px becomes 36
     * px.
     */
    private void resizeSnackbarText(Snackbar snackbar) {
        TextView tv_snackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv_snackbar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv_snackbar.getTextSize() * 0.9));
    }

}
