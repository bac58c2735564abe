/*
 * Builds a signed request for the native getAdd call and returns its result. A fixed token, the
 * current time in milliseconds and a random nonce are sorted, joined and hashed with SHA-1. That
 * hash is passed with the same timestamp and nonce.
 */
package com.alriza.jni;

import android.util.Log;

import com.alriza.utils.StringsUtils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class LoadJni {
	public static String LoadJni(){
		String pwd = "YOUR_MSG_POST_TOKEN"; 
		String timestamp = String.valueOf(System.currentTimeMillis());
        Random rand = new SecureRandom();
        String nonce = String.valueOf(rand.nextInt());
		String[] array = {pwd, timestamp, nonce};
        // Sorting case-insensitively means the joined string, and so the hash, follows string
        // order rather than the order the three values were listed.
        Arrays.sort(array, String.CASE_INSENSITIVE_ORDER);
        String signature = StringsUtils.SHA1(array[0] + array[1] + array[2]);
		QdGongjiaoJni qd=new QdGongjiaoJni();
		Log.d("qqqqqqqq", qd.getAdd(signature, timestamp, nonce));
		return qd.getAdd(signature, timestamp, nonce);		
	}
	
	public static String LoadTypeJni( String type) {
		QdGongjiaoJni qd=new QdGongjiaoJni();
		return qd.getTypesString("", "", "",type);
	}
}
