package com.tencent.open;

/**
 * Stand-in for the Tencent Open SDK's HTTP status error (see com.tencent.tauth.Tencent).
 */
public class HttpStatusException extends Exception {
    public HttpStatusException(String message) {
        super(message);
    }
}
