package com.alriza.nfc.nfc_card;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.alriza.bus.R;
import com.alriza.bus.nfc.Card;
import com.alriza.bus.nfc.NFCReader;

import java.util.Locale;

/**
 * Reads a tapped Qingdao transport card for NFCard through the current version's reader
 * (com.alriza.bus.nfc.NFCReader), as one line: "name,serl,NUMBER,date,VALIDITY,log,ENTRIES,cash,
 * BALANCE", each log entry "DATE TIME-AMOUNT[kind]" (a top-up "DATE TIME+AMOUNT[kind]").
 */
public final class CardManager {
	public static final IntentFilter[] FILTERS = {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
	public static final String[][] TECHLISTS = {{IsoDep.class.getName()}};

	/** The card's line, or null when no card was read. */
	public static String load(Parcelable parcelable, Resources res) {
		if (!(parcelable instanceof Tag)) {
			return null;
		}
		try {
			Card card = new NFCReader().readCard((Tag) parcelable);
			if (card.isEmpty()) {
				return null;
			}
			StringBuilder log = new StringBuilder();
			for (String entry : card.getLog()) {
				log.append(entry.replace("-+", "+"));
			}
			return res.getString(R.string.nfc_card_name) + ",serl," + card.getInfo().getAsString("serial")
					+ ",date," + card.getInfo().getAsString("valid") + ",log," + log
					+ ",cash," + String.format(Locale.US, "%.2f", card.getBalance() / 100f);
		} catch (Exception e) {
			return null;
		}
	}
}
