package com.alriza.bus.nfc;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What NFCReader read from a transport card: its public information (card number and validity),
 * the purse balance in fen, and the transaction log, newest first, each entry as
 * "yyyy.MM.dd HH:mm-<yuan>[<kind>]" (a top-up's amount carries a "+"). A card with no information
 * is empty: nothing could be read from the tag.
 */
public class Card implements Parcelable {

    private final ContentValues info;
    private final int balance;
    private final ArrayList<String> log;

    public Card(ContentValues info, int balance, ArrayList<String> log) {
        this.info = info;
        this.balance = balance;
        this.log = log;
    }

    public boolean isEmpty() {
        return info.size() == 0;
    }

    public int getBalance() {
        return balance;
    }

    public List<String> getLog() {
        return log;
    }

    public ContentValues getInfo() {
        return info;
    }

    protected Card(Parcel in) {
        info = in.readParcelable(ContentValues.class.getClassLoader());
        balance = in.readInt();
        log = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(info, flags);
        dest.writeInt(balance);
        dest.writeStringList(log);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
