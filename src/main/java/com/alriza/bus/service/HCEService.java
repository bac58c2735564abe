/*
 * An NFC host card emulation service that answers every command APDU with the same fixed text
 * bytes, whatever the command. It does nothing on deactivation.
 */
package com.alriza.bus.service;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

public class HCEService extends HostApduService {

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return "hello".getBytes();
    }

    @Override
    public void onDeactivated(int reason) {

    }
}
