package com.tencent.open;

/**
 * Stand-in for the Tencent Open SDK's no-network error (see com.tencent.tauth.Tencent).
 */
public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException(String message) {
        super(message);
    }
}
