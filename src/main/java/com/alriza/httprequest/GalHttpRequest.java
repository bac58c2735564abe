package com.alriza.httprequest;

/**
 * An HTTP request helper; the chat classes only declare fields of this type.
 */
public class GalHttpRequest {
}
