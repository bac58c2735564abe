/*
 * Background service that reads the device ID when started. On a new thread it sends one request
 * to a start endpoint with that ID and the last known timestamp. It then logs whether the reply
 * was null, a network-error marker or content. The timestamp fields carry state across starts of
 * the same service instance.
 */
package com.alriza.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alriza.chat.ChatMsgEntity;
import com.alriza.httprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class GetMessageService extends Service {
	private GalHttpRequest request;
	private String uid;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * Both timestamps start empty, so the first request sends an empty starttime.
	 */
	private String latestTimeStamp = "";
	private String lastTempTimestamp = "";
	private String json_str = "";
	private String TAG = "Chen";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; the ID becomes the uid query parameter.
		uid = tm.getDeviceId();
		getMessageService();
		Log.i(TAG, "get service start...");
	}

	private void getMessageService() {
		Log.i(TAG, "receive service start...");
		mDataArrays = new ArrayList<ChatMsgEntity>();
		try {
			// Keeps the network call off the main thread; the thread makes one request, sleeps
			// half a second and ends.
			new Thread(){
				public void run(){
					try {
						// An empty latestTimeStamp falls back to the previous timestamp before the
						// URL is built.
						if(latestTimeStamp == ""){
							latestTimeStamp = lastTempTimestamp;
						}
						request = GalHttpRequest.requestWithURL(
								GetMessageService.this.getApplicationContext(), 
								"http://10.10.16.94:8001/start?uid="
										+ uid + "&starttime=" + latestTimeStamp);
						// Records the timestamp just sent so the fallback above can use it on the
						// next run.
						lastTempTimestamp = latestTimeStamp;
						Log.d("Chen", "latestTimeStamp is-------"+latestTimeStamp + "   http://10.10.16.94:8001/start?uid="
								+ uid + "&starttime=" + latestTimeStamp);
						// Blocks this worker thread until the reply arrives.
						json_str = request.startSyncRequestString();
						if(json_str==null){
							Log.d("Chen", "lastestTimestap----json_str == null");
						}else if(json_str=="net_error"){
							Log.d("Chen", "lastestTimestap----net error");
						}else{
							Log.d("Chen", "lastestTimestap----"+latestTimeStamp);
							Log.d(TAG, "doInBackground method get something new from server --"+json_str);
						}
					}catch (Exception e) {
						try {
							e.printStackTrace();
						} catch (Exception e1) {
							Log.d(TAG, "e"+ e1.getMessage());
							e1.printStackTrace();
							return;
						}
					}
					try {
						Thread.sleep(500);
					} catch (Exception e1) {
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Chen", e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
