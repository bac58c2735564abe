/*
 * Reads an NFC card and shows its balance and transaction log. A card already read may arrive in
 * the "data" extra. While the activity is resumed it takes foreground dispatch for NfcF and IsoDep
 * tags, and each delivered intent is read by NFCReader in an AsyncTask. handlerData then shows the
 * result on the UI thread, with the balance divided by 100 and the log strings filling the list.
 */
package com.alriza.bus;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alriza.bus.nfc.Card;
import com.alriza.bus.nfc.NFCReader;
import com.alriza.bus.util.S;

import java.util.ArrayList;

public class NfcDetialActivity extends BaseActivity {
    TextView tv_balance;
    RecyclerView rlv;
    NfcReordAdapter adapter;

    NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] intentFiltersArray;
    String[][] techListsArray;
    /**
     * Log lines from the card. The adapter expects each one to look like "date-amount[...]".
     */
    ArrayList<String> lvData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_detial);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        setNfcForceDispatch();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0.0F);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        rlv = (RecyclerView) findViewById(R.id.rlv);
        adapter = new NfcReordAdapter();
        rlv.setLayoutManager(new LinearLayoutManager(this));
        rlv.setAdapter(adapter);
        Card card = getIntent().getParcelableExtra("data");

        if (card != null && !card.isEmpty()) {
            handlerData(card);
        }
        // Sends the launching intent through the same read path, so a tag that started the
        // activity is also read.
        onNewIntent(getIntent());

    }

    private void handlerData(Card card) {
        if (card != null && !card.isEmpty()) {
            // The balance is kept in hundredths. For example, 1234 becomes 12.34 and is shown as
            // "12.34".
            float balance = (float) card.getBalance() / 100;
            tv_balance.setText(String.format("%.2f", balance));
            // An empty log leaves the previous entries on screen.
            if (!card.getLog().isEmpty()) {
                lvData.clear();
                lvData.addAll(card.getLog());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setNfcForceDispatch() {
        // SINGLE_TOP sends later tags to onNewIntent of this instance. On API 31 and above the
        // PendingIntent must be mutable so the system can add the tag extras.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("nfc fail", e);
        }
        IntentFilter nfc_tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter nfc_tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        // Each inner array is one alternative, so a tag matches with either NfcF or IsoDep.
        techListsArray = new String[][]{new String[]{NfcF.class.getName()}, new String[]{IsoDep.class.getName()}};
        intentFiltersArray = new IntentFilter[]{ndef, nfc_tech, nfc_tag};
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is only kept while the activity is in the foreground; the platform
        // requires it to be disabled in onPause.
        nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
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
                handlerData(card);
            }

            @Override
            protected Card doInBackground(Tag... tags) {
                Card card = null;
                try {
                    NFCReader reader = new NFCReader();
                    // A failed read is logged and returns null, which handlerData ignores.
                    card = reader.readCard(tags[0]);


                } catch (Exception e) {
                    S.i(e);
                }
                return card;

            }
        }.execute(tag);
    }

    class NfcReordAdapter extends RecyclerView.Adapter<NfcReordAdapter.NfcViewHolder> {


        public class NfcViewHolder extends RecyclerView.ViewHolder {
            TextView tv_date, tv_payment;

            public NfcViewHolder(View itemView) {
                super(itemView);
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_payment = (TextView) itemView.findViewById(R.id.tv_payment);
            }
        }

        @Override
        public NfcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NfcViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nfc_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(NfcViewHolder holder, int position) {
            String s = lvData.get(position);
            try {
                // Text before the first "-" is the date; the amount runs up to "[". For example,
                // "A-5.00[B]" shows "A" and "￥5.00". A line without "-" or "[" throws, is logged,
                // and the row's views are left unchanged.
                String[] strings = s.split("-");
                holder.tv_date.setText(strings[0]);
                holder.tv_payment.setText("￥" + strings[1].substring(0, strings[1].indexOf("[")));
            } catch (Exception e) {
                S.i(e);
            }
        }

        @Override
        public int getItemCount() {
            return lvData.size();
        }
    }
}
