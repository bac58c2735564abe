/*
 * Declares native string methods backed by the jnitest library, which the static block loads once
 * when the class initializes.
 */
package com.alriza.jni;

public class QdGongjiaoJni {
	public native String getAdd(String sign, String timestamp, String nonce);
	public native String getTypesString( String param1,String param2,  String param3,String type);
	public native String getTypesStrings(String param1, String param2, String param3, String param4, String param5, String param6);
    static {
        System.loadLibrary("jnitest");
    }
}
