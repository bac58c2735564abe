/*
 * Polls for chat messages every eight seconds and broadcasts each result with the action
 * com.fss.qdbus.chatmsg. onStart reads the device ID, builds the list URL from LoadJni and starts
 * a Timer; onDestroy and stopService cancel it. A tick does work only while
 * ChatFragment.isServicesRefreshStates is 1. With more than two messages in CommonApp.chatList it
 * asks from the last Com_id; otherwise it fetches the first page. Broadcasts are tagged maintain,
 * refresh or init, or carry over_time on failure.
 */
package com.alriza.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alriza.chat.ChatMsgEntity;
import com.alriza.constants.CommonApp;
import com.alriza.fragments.ChatFragment;
import com.alriza.httprequest.GalHttpRequest;
import com.alriza.jni.LoadJni;
import com.alriza.utils.commonUtils.logUtils.Logs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessageServices extends Service {

	/**
	 * Set in onStart to CommonApp.chatList, the same list the timer task reads.
	 */
	public static ArrayList<HashMap<String,String>> tempList;
	
	private GalHttpRequest request;
	private String uid;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private String json_str = "";
	private String TAG = "Chen";

	/**
	 * Returned by getChatDataFromJson: replaced each time an array is parsed, otherwise kept as it
	 * was.
	 */
	private ArrayList<HashMap<String,String>> temp_list = new ArrayList<HashMap<String,String>>();
	
	private Timer timer;
	private TimerTask task;
	
	String listUrl;
	String jsonString = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("Chen", "services------onBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Chen", "services------onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.e("Chen", "services------ondestroy");
		stopTimer();
		
		super.onDestroy();
	}
	
	@Override
	public boolean stopService(Intent name) {
		Log.e("Chen", "services------onstop");
		stopTimer();
		return super.stopService(name);
	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		uid = tm.getDeviceId();
		// Com_num=20 asks for twenty items; Com_minid is left open so each tick can append the
		// last Com_id or nothing.
		listUrl = LoadJni.LoadTypeJni("5")+"&Com_num=20&Com_minid=";
		Log.d("Chen", listUrl);
		CommonApp app = (CommonApp)getApplicationContext();
		tempList = app.chatList;
		startTimer();
		Log.d(TAG, "services--get service start...");
	}
	
	/**
	 * Returns the whole body as one string with line breaks dropped. A non-200 status or any
	 * exception, including passing the 30-second connect or read limits, returns over_time
	 * instead.
	 */
	public String getChatJson(String url){
		StringBuffer sb = new StringBuffer();
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams(); 
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 

			int timeoutSocket = 30000; 
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); 
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			//200为请求服务器成功返回参数
			if (httpResponse.getStatusLine().getStatusCode() == 200){
				InputStreamReader is = new InputStreamReader(httpResponse.getEntity()
						.getContent());
				BufferedReader in = new BufferedReader(is);
				String inputLine = "";

				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine);
				}

				in.close();
				if (sb != null && sb.length() > 2) {
					Log.d(TAG, "Chat json JSON数据为：" + sb);
				} 
			}else{
				return "over_time";
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.d("Chen","e1 finish");
			return "over_time";
		}

		return sb.toString();
	}
	
	/**
	 * Parses a JSON array into maps keyed Com_id, text, user, Com_news_id and time, renamed from
	 * the Com_ fields. Input not starting with [ returns the previous temp_list unchanged. A bad
	 * element stops the loop and leaves the maps built before it.
	 */
	public ArrayList<HashMap<String,String>> getChatDataFromJson(String jsonString){
		if(jsonString.toString().startsWith("[")){
			try{
				JSONArray rootArray = new JSONArray(jsonString.toString());
				temp_list = new ArrayList<HashMap<String,String>>();
				for(int index = 0; rootArray !=null && index < rootArray.length() ;index++){
					JSONObject jobj = rootArray.getJSONObject(index);
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("Com_id", jobj.get("Com_id").toString()); 
					map.put("text", jobj.get("Com_text").toString()); 
					map.put("user", jobj.get("Com_user").toString());
					map.put("Com_news_id", jobj.get("Com_news_id").toString());
					map.put("time", jobj.get("Com_news_time").toString());
					temp_list.add(map);
				}
			}catch(Exception e){
				e.printStackTrace();
				Logs.e(e, "");
			}
		}
		return temp_list;
	}

	/**
	 * Reuses any existing timer and task. A TimerTask can be scheduled only once, so a second call
	 * while the task exists leaves the running schedule as it is.
	 */
	private void startTimer(){
		if (task != null) {
			return;
		}
		if (timer == null) {
			timer = new Timer();
		}
		
		if (task == null) {
			task = new TimerTask(){
				@Override
				public synchronized void run() {
					try {
						// Any value other than 1 pauses polling while the timer keeps firing.
						if(ChatFragment.isServicesRefreshStates==1){
							// With more than two entries the last one's Com_id is appended as
							// Com_minid; for example a last Com_id of 57 makes the URL end in
							// Com_minid=57.
							if(CommonApp.chatList!=null&&CommonApp.chatList.size()>2){
								jsonString = "";
								Log.d("Chen","getChatJson else");
								jsonString = getChatJson(listUrl+CommonApp.chatList.get(CommonApp.chatList.size()-1).get("Com_id"));
								if(jsonString.equals("over_time")){
									Intent broadcast = new Intent("com.fss.qdbus.chatmsg");
									broadcast.putExtra("JSON", "over_time");
									sendBroadcast(broadcast);
								}else if (!jsonString.equals("[]")) {
									Intent broadcast = new Intent("com.fss.qdbus.chatmsg");
									broadcast.putExtra("JSON", jsonString);
									broadcast.putExtra("state", "maintain");
									sendBroadcast(broadcast);
								}else{
									Intent broadcast = new Intent("com.fss.qdbus.chatmsg");
									broadcast.putExtra("JSON", "[]");
									broadcast.putExtra("state", "refresh");
									sendBroadcast(broadcast);
								}
							}else{
								// With two or fewer entries, or no list, fetches the first page
								// with an empty Com_minid.
								jsonString = "";
								Log.d("Chen","getChatJson if");
								jsonString = getChatJson(listUrl);
								Random rdm = new Random(System.currentTimeMillis());
								// On this path an empty array sends nothing; only over_time and
								// real data, tagged init, are broadcast.
								if (jsonString.equals("[]") || jsonString.equals("over_time")) {
									if(jsonString.equals("over_time")){
										Intent broadcast = new Intent("com.fss.qdbus.chatmsg");
										broadcast.putExtra("JSON", "over_time");
										sendBroadcast(broadcast);
									}
								} else {
									Intent broadcast = new Intent("com.fss.qdbus.chatmsg");
									broadcast.putExtra("JSON", jsonString);
									broadcast.putExtra("state", "init");
									sendBroadcast(broadcast);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
		}

		if(timer != null && task != null){
			// First tick after half a second, then every 8 seconds at a fixed rate, so a slow tick
			// is followed by catch-up runs.
			timer.scheduleAtFixedRate(task, 500,8000);
		}
	}
	
	/**
	 * Cancelling the Timer ends its thread and every scheduled task; nulling both fields lets
	 * startTimer build new ones.
	 */
	private void stopTimer(){

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	
	private void getMessageThread(){
	}
	
}
