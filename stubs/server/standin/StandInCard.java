package standin;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a Qingdao transport card (a device): an electronic purse of the PBOC specification
 * that answers the APDUs a reader sends it over IsoDep, from its own card number, validity,
 * balance and transaction records: SELECT of the purse DF 1001, READ BINARY of the public file
 * (SFI 0x15), GET BALANCE and READ RECORD of the transaction log (SFI 0x18); anything else, or a
 * read before the SELECT, is refused with a status word. tap() holds it to the phone: the tag goes
 * to the activity that has NFC foreground dispatch on, as Android delivers it. A test that taps a
 * card runs with @Config(shadows = StandInCard.Field.class), the radio link between IsoDep and the
 * card.
 */
public final class StandInCard {

    private static final Map<String, StandInCard> inField = new HashMap<>();
    private final byte[] serial;
    private final String validFrom;
    private final String validTo;
    private final int balance;
    private final List<byte[]> records = new ArrayList<>();
    private boolean selected;

    /** serial: the 20-digit card number; balance in fen. */
    public StandInCard(String serial, String validFrom, String validTo, int balance) {
        this.serial = bcd(serial);
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.balance = balance;
    }

    /** Adds a transaction (newest first), when as yyyyMMddHHmmss, amount in fen. */
    public StandInCard transaction(String when, int amount, boolean topUp) {
        byte[] r = new byte[23];
        r[1] = (byte) (records.size() + 1);
        System.arraycopy(bytes(amount, 4), 0, r, 5, 4);
        r[9] = (byte) (topUp ? 0x02 : 0x06);
        System.arraycopy(bcd(when), 0, r, 16, 7);
        records.add(0, r);
        return this;
    }

    /** Holds the card to the phone: the activity with foreground dispatch on gets the tag. */
    public void tap(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null || !adapter.isEnabled() || shadowOf(adapter).getEnabledActivity() != activity) {
            throw new IllegalStateException("no activity reads NFC tags now");
        }
        byte[] id = Arrays.copyOfRange(serial, 6, 10);
        inField.put(Arrays.toString(id), this);
        selected = false;
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, id),
                ClassParameter.from(int[].class, new int[]{3 /* IsoDep */}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
        Intent intent = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        controller.newIntent(intent);
    }

    byte[] transceive(byte[] apdu) {
        String command = String.format("%02X%02X", apdu[0], apdu[1]);
        if (command.equals("00A4")) {
            selected = apdu.length >= 7 && apdu[5] == 0x10 && apdu[6] == 0x01;
            return selected ? sw(new byte[0], 0x9000) : sw(new byte[0], 0x6A82);
        }
        if (!selected) return sw(new byte[0], 0x6985);
        if (command.equals("00B0") && (apdu[2] & 0xff) == 0x95) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.write(bcd("3266000001010100"), 0, 8);
            file.write(new byte[]{0x01, 0x01}, 0, 2);
            file.write(serial, 0, 10);
            file.write(bcd(validFrom), 0, 4);
            file.write(bcd(validTo), 0, 4);
            file.write(new byte[2], 0, 2);
            return sw(file.toByteArray(), 0x9000);
        }
        if (command.equals("805C")) return sw(bytes(balance, 4), 0x9000);
        if (command.equals("00B2") && (apdu[3] & 0xff) == (0x18 << 3 | 4)) {
            int n = apdu[2] & 0xff;
            return n >= 1 && n <= records.size() ? sw(records.get(n - 1), 0x9000) : sw(new byte[0], 0x6A83);
        }
        return sw(new byte[0], 0x6D00);
    }

    private static byte[] sw(byte[] data, int status) {
        byte[] out = Arrays.copyOf(data, data.length + 2);
        out[data.length] = (byte) (status >> 8);
        out[data.length + 1] = (byte) status;
        return out;
    }

    private static byte[] bytes(int value, int n) {
        byte[] out = new byte[n];
        for (int i = n - 1; i >= 0; i--, value >>= 8) out[i] = (byte) value;
        return out;
    }

    private static byte[] bcd(String digits) {
        byte[] raw = new BigInteger("1" + digits, 16).toByteArray();
        return Arrays.copyOfRange(raw, raw.length - digits.length() / 2, raw.length);
    }

    /** The radio link: an IsoDep of a tag tapped by tap() talks to that card. */
    @Implements(IsoDep.class)
    public static class Field extends ShadowIsoDep {
        private Tag tag;

        @Implementation
        @Override
        protected void __constructor__(Tag tag) {
            this.tag = tag;
        }

        @Implementation
        @Override
        protected byte[] transceive(byte[] data) throws IOException {
            StandInCard card = tag == null ? null : inField.get(Arrays.toString(tag.getId()));
            if (card == null) throw new IOException("tag lost");
            return card.transceive(data);
        }
    }
}
