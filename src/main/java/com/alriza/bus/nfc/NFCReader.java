package com.alriza.bus.nfc;

import android.content.ContentValues;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads a Qingdao transport card (琴岛通), an electronic purse of the PBOC specification on
 * ISO 14443-4 (IsoDep): selects the purse application DF 1001, then reads its public information
 * file (SFI 0x15), the balance (GET BALANCE) and the transaction records (SFI 0x18). A tag without
 * IsoDep, or one that refuses the purse application, gives an empty Card.
 */
public class NFCReader {

    private static final byte[] SELECT_PURSE = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x10, 0x01};
    private static final byte[] READ_INFO = {0x00, (byte) 0xB0, (byte) 0x95, 0x00, 0x00};
    private static final byte[] GET_BALANCE = {(byte) 0x80, 0x5C, 0x00, 0x02, 0x04};
    private static final int LOG_SFI = 0x18;
    private static final int MAX_RECORDS = 10;

    public Card readCard(Tag tag) throws IOException {
        ContentValues info = new ContentValues();
        ArrayList<String> log = new ArrayList<>();
        int balance = 0;
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return new Card(info, balance, log);
        }
        isoDep.connect();
        try {
            if (!ok(isoDep.transceive(SELECT_PURSE))) {
                return new Card(info, balance, log);
            }
            // The public file: issuer (8), type (1), version (1), card number (10 BCD), valid from
            // (4 BCD), valid to (4 BCD).
            byte[] file = isoDep.transceive(READ_INFO);
            if (ok(file) && file.length >= 30) {
                info.put("serial", hex(file, 10, 10));
                info.put("valid", hex(file, 20, 4) + "~" + hex(file, 24, 4));
            }
            byte[] cash = isoDep.transceive(GET_BALANCE);
            if (ok(cash) && cash.length >= 6) {
                balance = toInt(cash, 0, 4);
            }
            for (int i = 1; i <= MAX_RECORDS; i++) {
                byte[] record = isoDep.transceive(new byte[]{0x00, (byte) 0xB2, (byte) i, (byte) (LOG_SFI << 3 | 4), 0x00});
                if (!ok(record) || record.length < 25) {
                    break;
                }
                log.add(logEntry(record));
            }
        } finally {
            isoDep.close();
        }
        return new Card(info, balance, log);
    }

    /**
     * A record: serial (2), overdraft (3), amount in fen (4), kind (1: 1 and 2 are top-ups),
     * terminal (6), date (4 BCD), time (3 BCD).
     */
    private static String logEntry(byte[] r) {
        String date = hex(r, 16, 4);
        String time = hex(r, 20, 3);
        boolean topUp = r[9] == 0x01 || r[9] == 0x02;
        String amount = String.format(Locale.US, "%.2f", toInt(r, 5, 4) / 100f);
        return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8) + " "
                + time.substring(0, 2) + ":" + time.substring(2, 4)
                + "-" + (topUp ? "+" : "") + amount + "[" + (topUp ? "充值" : "消费") + "]";
    }

    /** A response ends with the status word 90 00. */
    private static boolean ok(byte[] response) {
        int n = response == null ? 0 : response.length;
        return n >= 2 && response[n - 2] == (byte) 0x90 && response[n - 1] == 0x00;
    }

    private static int toInt(byte[] b, int from, int len) {
        int v = 0;
        for (int i = from; i < from + len; i++) {
            v = v << 8 | (b[i] & 0xff);
        }
        return v;
    }

    private static String hex(byte[] b, int from, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + len; i++) {
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
